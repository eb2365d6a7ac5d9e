/*
 * A digital clock view built on WDate; it picks its time format from the system 12/24 hour setting
 * when it is created and again whenever onSettingsChanged runs.
 */
package com.brivetor.lexus.view;

import android.content.Context;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;

/**
 * Shows the current time with WDate's once-a-second refresh, in the 12 or 24 hour form the system
 * setting asks for.
 */
public class WDigitalClock extends WDate {
    private ClockObserver observer;

    public WDigitalClock(Context context) {
        super(context);
        init();
    }

    public WDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        observer = new ClockObserver(this);
        // It watches all of Settings.System, descendants included, because the hour setting is one
        // entry among them. The call right after registering sets format before the first refresh.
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
}
