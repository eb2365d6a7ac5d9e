/*
 * Callback that is told whether a completed pin entry matched the stored pin.
 */
package com.brivetor.lexus.dialog;

public interface PincodeListener
{
	public void onResult(boolean pass);
}
