/*
 * Shows the portal's package list and reports the chosen package id through a GroupSelectListener.
 * The constructor reads the list from the PortalClient once and hands it to a GroupAdapter. A
 * click on an item whose isSelected() is true opens a PincodeDialog and reports the id only if the
 * pin passes. Any other item reports at once. After either path the dialog dismisses itself, and
 * onCreate sizes it to a share of the screen.
 */
package com.brivetor.lexus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.brivetor.channel.PackageItem;
import com.brivetor.lexus.R;
import com.brivetor.lexus.adapter.GroupAdapter;
import com.brivetor.lexus.view.ListView;
import com.brivetor.manager.PortalClient;

import java.util.ArrayList;

public final class ListDialog extends Dialog implements AdapterView.OnItemClickListener
{
	private static final int FLAG_REFRESH = 0;
	private Context context = null;
	private ListView listView;
	private ArrayList<PackageItem> groups = null;
	private PortalClient portal = null;
	private GroupAdapter adapter;
	/**
	 * On FLAG_REFRESH this handler tells the owner's adapter that its data changed, so the list
	 * redraws. It runs on the looper of the thread that created it.
	 */
	private static final class RefreshHandler extends Handler
	{
		private ListDialog owner;

		private RefreshHandler(ListDialog owner)
		{
			this.owner = owner;
		}

		@Override
		public final void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case FLAG_REFRESH:
				if (owner.adapter != null)
				{
					owner.adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	public ListDialog(Context context, PortalClient portal)
	{
		super(context);
		new RefreshHandler(this);
		this.context = context;
		this.portal = portal;
		// portal and its package list must be non-null, or construction fails.
		groups = this.portal.getPackages().getPackages();
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.group_list_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		findViewById(R.id.group_dialog_title);
		listView = findViewById(R.id.group_dialog_list);

		adapter = new GroupAdapter(this.context, groups);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(getWindow().getAttributes());
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point screenSize = new Point();
		display.getSize(screenSize);
		// A 1920x1080 screen gives 864x572 (1080 x 0.53 = 572.4, truncated).
		layoutParams.width = (int) (screenSize.x * 0.45f);
		layoutParams.height = (int) (screenSize.y * 0.53f);

		getWindow().setAttributes(layoutParams);
	}

	/**
	 * Integer.decode accepts decimal, 0x or # hex and leading-zero octal, so "0x1A" matches item
	 * id 26. A non-numeric id throws NumberFormatException. Only the first matching row is
	 * selected, and with no match the selection stays as it was.
	 */
	public final void selectById(String id)
	{
		int targetGroupId = Integer.decode(id);
		for (int i = 0; i < listView.getCount(); i++)
		{
			if (adapter.getItemId(i) == targetGroupId)
			{
				listView.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Must be set before the user clicks. While it is null, clicks are ignored and the dialog
	 * stays open.
	 */
	GroupSelectListener listener;

	@Override
	public final void onItemClick(final AdapterView<?> adapterView, View v, final int position, long id)
	{
		if (listener != null)
		{
			// An item whose isSelected() is true can only be chosen after the pin dialog.
			final PackageItem group = adapter.getGroup(position);
			if (group.isSelected())
			{
				PincodeDialog pincodeDialog = new PincodeDialog(context);
				pincodeDialog.setListener(new PincodeListener()
				{
					@Override
					public final void onResult(boolean pass)
					{
						if (pass)
						{
							// The group is looked up again by position when the pin result
							// arrives. The list dialog closes whether or not the pin passed.
							listener.onGroupSelected(adapter.getGroup(position).getPackageId());
						}
						dismiss();
					}
				});
				pincodeDialog.show();
			}
			else
			{
				listener.onGroupSelected(adapter.getGroup(position).getPackageId());
				dismiss();
			}
		}
	}

	@Override
	public final void dismiss()
	{
		super.dismiss();
	}

	public final void setGroupSelectListener(GroupSelectListener listener)
	{
		this.listener = listener;
	}
}
