package com.brivetor.lexus.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Shows the current time, refreshed every second, in the 12 or 24 hour form the system setting
 * asks for.
 */
public class WDigitalClock extends TextView {
    Calendar calendar;
    private ClockObserver observer;
    private String format;
    Handler handler;
    boolean detached = false;

    Runnable ticker;

    public WDigitalClock(Context context) {
        super(context);
        init();
    }

    public WDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (calendar == null) calendar = Calendar.getInstance();
        observer = new ClockObserver(this);
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI,
                true,
                observer);
        onSettingsChanged();
    }

    /**
     * Picks the time format again after the 12/24 hour setting changed.
     */
    void onSettingsChanged() {
        format = DateFormat.is24HourFormat(getContext()) ? "kk:mm" : "h:mm aa";
    }

    @Override
    protected void onAttachedToWindow() {
        detached = false;
        super.onAttachedToWindow();

        handler = new Handler();
        // Like WDate, the ticker reposts itself at the next whole second of uptime until detached.
        ticker = new Runnable() {
            public void run() {
                if (detached) return;
                calendar.setTimeInMillis(System.currentTimeMillis());
                setText(DateFormat.format(format, calendar));
                invalidate();
                long now = SystemClock.uptimeMillis();
                long next = now + (1000 - now % 1000);
                handler.postAtTime(ticker, next);
            }
        };
        ticker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }
}
