/*
 * Forwards every content change to its clock's onSettingsChanged, on the thread whose Looper
 * created it.
 */
package com.brivetor.lexus.view;

import android.database.ContentObserver;
import android.os.Handler;

final class ClockObserver extends ContentObserver {
	
	private WDigitalClock clock;
	
	public ClockObserver(WDigitalClock clock) {
		super(new Handler());
		this.clock = clock;
	}

	public void onChange(boolean selfChange) {
		clock.onSettingsChanged();
	}
}
