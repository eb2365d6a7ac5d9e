/*
 * MessageDialog that shows the portal's login details: account name, expiry and a server message.
 * Each part is added only when it is non-null, and the text is shown at 22sp with a single OK
 * button that dismisses the dialog. All content is built in the constructor, and sizing comes from
 * MessageDialog.onCreate.
 */
package com.brivetor.lexus.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brivetor.channel.LoginResult;
import com.brivetor.lexus.R;
import com.brivetor.manager.PortalClient;

public final class ProviderInfoDialog extends MessageDialog
{
	private Context context = null;
	private PortalClient portal = null;

	public ProviderInfoDialog(Context context, PortalClient portal)
	{
		super(context);
		this.context = context;
		this.portal = portal;
		this.setTitle(R.string.provider_info);
		// portal and its login result must be non-null here.
		LoginResult loginResult = portal.getLoginResult();
		String account = loginResult.getName();
		String expired = loginResult.getExpired();
		String message = loginResult.getMessage();
		// Each part ends with the platform line separator, and the message block starts with a
		// blank line. For example, name "a" and message "m" give a, a blank line, the label, then
		// m.
		String newLine = System.getProperty("line.separator");
		StringBuilder content = new StringBuilder();
		if (account != null)
		{
			content.append(account + newLine);
		}
		if (expired != null)
		{
			content.append(context.getString(R.string.provider_expired) + " " + expired + newLine);
		}
		if (message != null)
		{
			content.append(newLine + context.getString(R.string.provider_message) + newLine + message + newLine);
		}
		super.setContentWithSize(content.toString(),22);
		// The left button slot serves as OK.
		this.setLeftButton(android.R.string.ok, new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void setTitle(int title)
	{
		super.setTitle(title);
	}

	@Override
	public final void setContentWithSize(String message, int textSize)
	{
		super.setContentWithSize(message,textSize);
	}

}
