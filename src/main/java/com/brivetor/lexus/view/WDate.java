/*
 * Each attach to a window creates a handler and a ticker that formats calendar with format and
 * reschedules itself for the next whole second of uptime. Setting detached on detach makes the
 * next tick return without rescheduling, ending the loop. init registers a SettingsObserver for
 * all system settings.
 */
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
 * Shows the current date, refreshed every second.
 */
public class WDate extends TextView {
    /**
     * Text shows the date as "dd MM yyyy"; WDigitalClock sets a time format instead.
     */
    String format = "dd MM yyyy";
    Calendar calendar;
    private SettingsObserver observer;
    Handler handler;
    boolean detached = false;

    Runnable ticker ;

    public WDate(Context context) {
        super(context);
        init();
    }

    public WDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init(){
    	// One Calendar is reused and reset to the current time on each tick.
    	if (calendar == null) calendar = Calendar.getInstance();
        observer = new SettingsObserver(this);
        getContext().getContentResolver().registerContentObserver(
        		Settings.System.CONTENT_URI,
        		true,
        		observer);
    }

    @Override
    protected void onAttachedToWindow() {
    	detached = false;
        super.onAttachedToWindow();

        // Make sure we update to the current time
        handler = new Handler();
        ticker = new Runnable() {
            public void run() {
            	if(detached) return;
            	calendar.setTimeInMillis(System.currentTimeMillis());
            	setText(DateFormat.format(format, calendar));
                invalidate();
                long now = SystemClock.uptimeMillis();
                // Aligns ticks to uptime seconds: now 12345 gives next 13000.
                long next = now + (1000 - now % 1000);
                handler.postAtTime(ticker, next);
            }
        };
        // The first run fills the text at once instead of after a second.
        ticker.run();
        
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

}
