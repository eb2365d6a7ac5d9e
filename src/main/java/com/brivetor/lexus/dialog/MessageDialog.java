/*
 * General two-button message dialog on a translucent, title-less theme. The title, content and
 * each button are made visible by their own setters. Each button gets a wrapper that forwards to a
 * DialogInterface.OnClickListener with which = 0 for left and 1 for right, and neither button
 * dismisses the dialog by itself. The window size comes from applySize, called either by a caller
 * before show() or by onCreate with defaults. Subclasses such as ProviderInfoDialog fill in their
 * content in their constructors.
 */
package com.brivetor.lexus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivetor.lexus.R;

public class MessageDialog extends Dialog
{
	private Context context;
	/**
	 * Set by applySize, so a size applied before show() is not overwritten by onCreate.
	 */
	private boolean sized;
	private ImageView titleBar;
	private TextView titleView;
	private TextView contentView;
	private Button rightButton;
	private Button leftButton;
	OnClickListener leftListener = null;
	OnClickListener rightListener = null;
	
	public MessageDialog(Context context)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		setContentView(R.layout.idialog_message);
		titleView = findViewById(R.id.dialog_title_view);
		titleBar = findViewById(R.id.dialog_title_bar);
		contentView = findViewById(R.id.dialog_content_view);
		leftButton = findViewById(R.id.dialog_left_btn);
		rightButton = findViewById(R.id.dialog_right_btn);
		findViewById(R.id.add_view_layout);

		// Each button's next focus in every direction is the other button, so any D-pad arrow
		// toggles between just these two.
		leftButton.setNextFocusDownId(rightButton.getId());
		leftButton.setNextFocusUpId(rightButton.getId());
		leftButton.setNextFocusLeftId(rightButton.getId());
		leftButton.setNextFocusRightId(rightButton.getId());
		rightButton.setNextFocusDownId(leftButton.getId());
		rightButton.setNextFocusUpId(leftButton.getId());
		rightButton.setNextFocusLeftId(leftButton.getId());
		rightButton.setNextFocusRightId(leftButton.getId());

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (!sized)
		{
			// The default is 45% of screen width and 50% of height, e.g. 864x540 on 1920x1080.
			applySize(context, 0.45f, 0.5f);
		}
	}

	@Override
	public void setTitle(int resourceId)
	{
		titleView.setVisibility(View.VISIBLE);
		titleBar.setVisibility(View.VISIBLE);
		titleView.setText(resourceId);
	}

	public final void setContent(int resourceId)
	{
		contentView.setVisibility(View.VISIBLE);
		contentView.setText(resourceId);
	}

	public final void setContent(String content)
	{
		contentView.setVisibility(View.VISIBLE);
		contentView.setText(content);
	}
	/**
	 * textSize is in scale-independent pixels, so it follows the user's font scale.
	 */
	public  void setContentWithSize(String content, int textSize)
	{
		contentView.setVisibility(View.VISIBLE);
		contentView.setText(content);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
	}

	public final void setLeftButton(int resourceId, OnClickListener listener)
	{
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(resourceId);
		leftListener = listener;
		// The wrapper reads leftListener at click time, so a null listener leaves the button
		// visible but inert.
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				if (leftListener != null)
				{
					leftListener.onClick(MessageDialog.this, 0);
				}
			}
		});
	}

	public final void setRightButton(int resourceId, OnClickListener listener)
	{
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(resourceId);
		rightListener = listener;
		rightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				if (rightListener != null)
				{
					rightListener.onClick(MessageDialog.this, 1);
				}
			}
		});
	}

	public final void focusRightButton(int delayMs)
	{
		if (rightButton != null && rightButton.getVisibility() == View.VISIBLE)
		{
			rightButton.requestFocus();
		}
	}
	/**
	 * Width is always a fraction of the screen width, e.g. 0.45 on a 1920 px wide screen gives
	 * 864.
	 */
	public void applySize(Context context, float widthPercent, float heightPercent)
	{
		sized = true;
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(getWindow().getAttributes());
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point screenSize = new Point();
		display.getSize(screenSize);
		layoutParams.width = (int) (screenSize.x * widthPercent);
		// values outside [0, 1) are taken as an absolute height
		if ((heightPercent < 0.0f) || (heightPercent >= 1.0f))
		{
			// The float is truncated, so 400f gives 400 px, and -1f or -2f yield the MATCH_PARENT
			// or WRAP_CONTENT constants.
			layoutParams.height = (int) heightPercent;
		}
		else
		{
			layoutParams.height = (int) (screenSize.y * heightPercent);
		}
		getWindow().setAttributes(layoutParams);
	}
}
