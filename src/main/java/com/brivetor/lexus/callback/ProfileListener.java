/*
 * Callback run once a channel list fetch has stored its result.
 */
package com.brivetor.lexus.callback;

public interface ProfileListener {
	public void onLoaded();
}
