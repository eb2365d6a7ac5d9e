/*
 * Callback run when a login attempt on a worker thread finishes.
 */
package com.brivetor.lexus.callback;

public interface AuthListener {
	public void onAuthenticated();
}
