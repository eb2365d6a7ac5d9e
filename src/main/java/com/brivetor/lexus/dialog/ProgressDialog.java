/*
 * Small translucent, title-less dialog that shows one line of loading text. It inflates and sizes
 * itself in the constructor, so it can be shown at once. The text starts empty, and
 * showLoadingText swaps in a string resource.
 */
package com.brivetor.lexus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivetor.lexus.R;

public final class ProgressDialog extends Dialog
{
	private Context context = null;
	private TextView messageView = null;
	private String message = "";

	public ProgressDialog(Context context)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		setContentView(R.layout.default_progress_dialog);
		messageView = findViewById(R.id.pdialog_info);
		messageView.setText(message);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(getWindow().getAttributes());
		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point screenSize = new Point();
		display.getSize(screenSize);
		// Half the screen wide and 12% high, e.g. 960x129 on 1920x1080 (129.6 truncated).
		layoutParams.width = (int) (screenSize.x * 0.5f);
		layoutParams.height = (int) (screenSize.y * 0.12f);
		getWindow().setAttributes(layoutParams);
	}

	public final void showLoadingText(int resourceId)
	{
		if (messageView != null)
		{
			messageView.setText(resourceId);
		}
	}
}
