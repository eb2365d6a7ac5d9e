/*
 * Callback run after a package status query has stored its code.
 */
package com.brivetor.lexus.callback;

public interface StatusListener {
	public void onComplete();
}
