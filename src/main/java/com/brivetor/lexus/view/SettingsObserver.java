/*
 * Receives system settings changes for WDate but ignores them and keeps no reference to the view.
 */
package com.brivetor.lexus.view;

import android.database.ContentObserver;
import android.os.Handler;

final class SettingsObserver extends ContentObserver {
	public SettingsObserver(WDate dateView) {
		super(new Handler());
	}

	public void onChange(boolean selfChange) {
	}
}
