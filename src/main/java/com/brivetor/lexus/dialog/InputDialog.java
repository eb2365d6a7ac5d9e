/*
 * Modal text-entry dialog with a description label, an edit field and OK/Cancel buttons, all
 * inflated in the constructor so the setters work before show(). Callers set the text and
 * listeners, then read the entry with getInput() from inside their click handlers, because the
 * buttons never dismiss the dialog on their own. onCreate hides the soft keyboard and sizes the
 * window, and Enter in the field moves focus to OK instead of submitting.
 */
package com.brivetor.lexus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivetor.lexus.R;

/**
 * 
 * 输入对话框
 * 
 */
public final class InputDialog extends Dialog
{

	private Context context = null;
	private boolean sizeApplied;
	private TextView descriptionView = null;
	private Button cancelButton = null;
	private Button okButton = null;
	private EditText inputView = null;
	/**
	 * Package-private and read at click time by the wrapper set in setOkListener, so a null value
	 * leaves the OK button doing nothing.
	 */
	OnClickListener okListener = null;
	OnClickListener cancelListener = null;

	public InputDialog(Context context)
	{
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// The views are looked up right after inflation, so every setter below depends on this
		// layout defining all four ids.
		setContentView(R.layout.input_dialog_layout);
		descriptionView = findViewById(R.id.dialog_tab_description);
		inputView = findViewById(R.id.input_dialog_edit_text);
		okButton = findViewById(R.id.dialog_ok_btn);
		cancelButton = findViewById(R.id.dialog_cancel_btn);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (!sizeApplied)
		{
			// size the dialog relative to the screen, only once
			sizeApplied = true;
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.copyFrom(getWindow().getAttributes());
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point screenSize = new Point();
			display.getSize(screenSize);
			// A 1920x1080 screen yields a 768x324 window, and the copied attributes keep the
			// window's other settings.
			layoutParams.width = (int) (screenSize.x * 0.4f);
			layoutParams.height = (int) (screenSize.y * 0.3f);
			getWindow().setAttributes(layoutParams);
		}
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (event.getKeyCode())
			{
			case KeyEvent.KEYCODE_ENTER:
				// Enter in the edit field is consumed and only moves focus to OK, so the user
				// confirms with a second press. Enter anywhere else falls through to normal
				// handling.
				final boolean inputViewFocused = inputView != null && inputView.isFocused();
				if (inputViewFocused)
				{
					if (okButton != null)
					{
						okButton.requestFocus();
					}
					return true;
				}
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public final String getInput()
	{
		return inputView.getText().toString();
	}

	public final void setDescription(String text)
	{
		descriptionView.setText(text);
	}

	public final void setInputText(String text)
	{
		inputView.setText(text);
		// The cursor is first put at the end, then selectAll selects the whole text, so typing
		// replaces the preset value.
		Editable editable = inputView.getText();
		Selection.setSelection(editable, editable.length());
		inputView.selectAll();
	}

	/**
	 * Setting a listener makes the button visible. The callback reports which = 0 for OK, while
	 * cancel reports 1.
	 */
	public final void setOkListener(OnClickListener listener)
	{
		okButton.setVisibility(View.VISIBLE);
		okListener = listener;
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				if (okListener != null)
				{
					okListener.onClick(InputDialog.this, 0);
				}
			}
		});
	}

	public final void setCancelListener(OnClickListener listener)
	{
		cancelButton.setVisibility(View.VISIBLE);
		cancelListener = listener;
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				if (cancelListener != null)
				{
					cancelListener.onClick(InputDialog.this, 1);
				}
			}
		});
	}

	public final void requestInputFocus()
	{
		inputView.requestFocus();
	}

	public final void focusOkButton(int delayMs)
	{
		// Does nothing unless setOkListener has already made the button visible.
		if (okButton != null && okButton.getVisibility() == View.VISIBLE)
		{
			okButton.requestFocus();
		}
	}
}
