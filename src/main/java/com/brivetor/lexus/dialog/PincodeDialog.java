/*
 * Four-digit pin prompt driven by key events. Number keys fill the digits left to right, and D-pad
 * left steps back. The constructor reads the expected pin once from launcher preferences as a
 * packed int and unpacks it into a four-character string. When the fourth digit is entered, the
 * input is compared with that string, the listener gets the result, and the dialog dismisses on
 * success. On a mismatch, retryFlags decides whether to show a toast and whether to dismiss or
 * clear for another try. The digit views are built in code, and the current one blinks.
 */
package com.brivetor.lexus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivetor.lexus.R;
import com.brivetor.lexus.util.AccountStore;

public final class PincodeDialog extends Dialog
{

	private Context context = null;
	private TextView infoView = null;
	private LinearLayout inputLayout = null;
	private String input = null;
	private String pincode = null;
	private TextView[] digitViews = null;
	/**
	 * Bit 0x02 shows a mismatch toast. Bit 0x01 dismisses after a mismatch instead of resetting.
	 * 0x03 does both, so one wrong entry closes the dialog.
	 */
	private int retryFlags = 0x03;
	private int failCount = 0;
	private int lockCount = 0;
	/**
	 * The number of digit views and of digits collected before the comparison. It matches the
	 * unpacked pin, which always has four characters.
	 */
	private int digitCount = 4;
	/**
	 * Index of the digit being entered, from 0 up to digitCount.
	 */
	private int position = 0;
	private int storedPin = 0;
	private boolean locked = false;
	
	private SharedPreferences prefs;
	PincodeListener listener;
	public PincodeDialog(Context context)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		prefs= AccountStore.getLauncherPreferences(this.context);
		// The default is used when no pin has been stored or the launcher is not installed.
		storedPin = prefs == null ? 0x30303030 : prefs.getInt("pref_parental_pincode", 0x30303030);
		// the stored int packs the four pin characters, one per byte
		pincode = String.format("%c%c%c%c", storedPin >>> 24, (storedPin >> 16) & 0xFF, (storedPin >> 8) & 0xFF, (storedPin) & 0xFF);

		setupViews();

	}
	private void setupViews()
	{
		setContentView(R.layout.default_pincode_dialog);
		infoView = findViewById(R.id.wpincode_info);
		inputLayout = findViewById(R.id.wpincode_input_layout);
		findViewById(R.id.wpincode_topview);
		findViewById(R.id.wpincode_bottomview);
		digitViews = new TextView[digitCount];
		for (int i = 0; i < digitCount; i++)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			digitViews[i] = new TextView(this.context);
			inputLayout.addView(digitViews[i]);
			digitViews[i].setText("*");
			params.setMargins(0, 0, 15, 0);
			digitViews[i].setLayoutParams(params);
			digitViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP,48);
		}
		// resetInput needs digitViews filled, so it must follow the loop.
		resetInput();
		setTitle(R.string.pincode);
		infoView.setText(R.string.input_pincode);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(getWindow().getAttributes());
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point screenSize = new Point();
		display.getSize(screenSize);
		// The window is 40% by 30% of the screen, e.g. 768x324 on 1920x1080.
		layoutParams.width = (int) (screenSize.x * 0.4f);
		layoutParams.height = (int) (screenSize.y * 0.3f);
		getWindow().setAttributes(layoutParams);
	}

	/**
	 * Greys every digit, blinks the first one and clears the typed text, ready for a fresh entry.
	 */
	private void resetInput()
	{
		for (int i = 0; i < digitCount; i++)
		{
			digitViews[i].setTextColor(Color.GRAY);
		}
		blinkDigit(digitViews[0]);
		position = 0;
		input = "";
	}

	private static void blinkDigit(TextView view)
	{
		// Fades in over 200 ms and back out, repeating until clearAnimation is called on the view.
		long duration = 200;

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		animation.setStartOffset(20);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		view.startAnimation(animation);
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (event.getKeyCode())
			{
			case KeyEvent.KEYCODE_0:
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9:
				// KEYCODE_0 to KEYCODE_9 are consecutive, so the subtraction gives the digit.
				// Appending the int adds its decimal text, e.g. KEYCODE_7 adds "7".
				input += (event.getKeyCode() - KeyEvent.KEYCODE_0);
				digitViews[position].clearAnimation();
				digitViews[position].setTextColor(Color.WHITE);
				position++;
				if (position >= digitCount)
				{
					// The listener hears every completed entry, pass or fail, before the dialog
					// reacts to it.
					boolean success = input.equals(pincode);
					if (listener != null)
					{
						listener.onResult(success);
					}
					if (success)
					{
						dismiss();
					}
					else
					{
						if ((retryFlags & 0x02) == 0x02)
						{
							Toast.makeText(context, R.string.pincode_mismatch, Toast.LENGTH_LONG).show();
						}
						if ((retryFlags & 0x01) == 0x01)
						{
							dismiss();
						}
						else
						{
							resetInput();
						}
					}
				}
				else
				{
					blinkDigit(digitViews[position]);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// Greys the current digit and steps back unless already at the first. It then cuts
				// input to the new length and blinks that digit. For example, after "12" the
				// position goes from 2 to 1 and input becomes "1".
				if (position >= 0)
				{
					digitViews[position].clearAnimation();
					digitViews[position].setTextColor(Color.GRAY);
					if (position > 0)
					{
						position--;
					}
					input = input.substring(0, position);
					digitViews[position].setTextColor(Color.WHITE);
					blinkDigit(digitViews[position]);
				}
				break;
			}
		}

		// Keys are passed on after handling, so Back and other keys keep their usual effect.
		return super.dispatchKeyEvent(event);
	}
	public final void setListener(PincodeListener listener)
	{
		this.listener = listener;
	}

}
