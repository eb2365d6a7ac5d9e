/*
 * Queries the portal's packages on a worker thread, stores only their status code, then calls the
 * StatusListener set for the whole class; read getResult after onComplete.
 */
package com.brivetor.lexus.callback;

import com.brivetor.manager.PortalClient;

public final class StatusFetchThread extends Thread {

	private PortalClient service;
	private int result;
	
	private static StatusListener listener = null;
	
	public StatusFetchThread(PortalClient service)
	{
		this.service = service;
	}
	
	@Override
	public final void run() {
		super.run();
		result = service.getPackages().getStatus();
		if(listener != null)
			listener.onComplete();
	}
	
	public final int getResult()
	{
		return this.result;
	}
	
	public static void setListener(StatusListener listener)
	{
		StatusFetchThread.listener = listener;
	}
}
