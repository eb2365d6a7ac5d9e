/*
 * Runs a portal login with the stored code on its own thread and keeps the returned status in
 * result. It then notifies the one listener shared by every instance. Callers should read
 * getResult after onAuthenticated fires.
 */
package com.brivetor.lexus.callback;

import com.brivetor.manager.PortalClient;

public final class AuthThread extends Thread {

	private PortalClient service;
	private String name;
	private String code;
	private String password;
	private int result;
	
	private static AuthListener listener = null;
	
	public AuthThread(PortalClient service, String name, String code, String password)
	{
		this.service = service;
		this.name = name;
		this.code = code;
		this.password = password;
	}
	
	@Override
	public final void run() {
		super.run();
		result = service.login(code);
		if(listener != null)
			listener.onAuthenticated();
	}
	
	public final int getResult()
	{
		return this.result;
	}
	
	public static void setListener(AuthListener listener)
	{
		AuthThread.listener = listener;
	}
}
