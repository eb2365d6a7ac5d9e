/*
 * Loads the channel list for a key on a worker thread, keeps both the list and its status code,
 * then calls the class-wide ProfileListener. Read getProfile and getResult only after onLoaded,
 * since run sets both before the callback.
 */
package com.brivetor.lexus.callback;

import com.brivetor.channel.ChannelList;
import com.brivetor.manager.PortalClient;

public final class ProfileFetchThread extends Thread {

	private PortalClient service;
	private String key;
	private int result;
	private ChannelList profile;
	
	private static ProfileListener listener = null;
	
	public ProfileFetchThread(PortalClient service, String key)
	{
		this.service = service;
		this.key = key;
	}
	
	@Override
	public final void run() {
		super.run();
		profile = service.getChannels(key);
		result = profile.getStatus();
		if(listener != null)
			listener.onLoaded();
	}
	
	public final int getResult()
	{
		return this.result;
	}
	
	public final ChannelList getProfile()
	{
		return this.profile;
	}
	
	public static void setListener(ProfileListener listener)
	{
		ProfileFetchThread.listener = listener;
	}
}
