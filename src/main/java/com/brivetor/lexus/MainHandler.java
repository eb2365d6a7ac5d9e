/*
 * Drives MainActivity's start-up through message codes: 0 reads the login state from AppConfig and
 * either loads servers or asks for an activation code, 1 starts fetching the package list, 2 picks
 * a group and starts fetching its channels, 3 opens the activation code dialog, and 4 shows or
 * hides the progress layout. The fetch threads get the activity as their listener. Case 3 posts a
 * 4 with false so the progress layout is gone before the dialog opens. Codes 1 and 2 read the
 * activity's portal, so it must be set before they arrive.
 */
package com.brivetor.lexus;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.brivetor.channel.PackageItem;
import com.brivetor.lexus.callback.ProfileFetchThread;
import com.brivetor.lexus.callback.StatusFetchThread;
import com.brivetor.lexus.dialog.InputDialog;
import com.brivetor.lexus.util.AccountStore;

import java.util.ArrayList;

final class MainHandler extends Handler {
	private MainActivity activity;

	MainHandler(MainActivity activity) {
		this.activity = activity;
	}


	@Override
	public final void handleMessage(Message msg) {
		int loginInfo;
		switch (msg.what) {
		case 0:
			loginInfo = AppConfig.getLoginInfo();
			// 0 loads servers at once; 16 asks for the code with arg1 0 so no error is shown; 0x20
			// loads servers only when username and password are both non-empty; any other value
			// does nothing.
			switch (loginInfo) {
			case 0:
				activity.loadServers();
				return;
			case 16:
				Message loginMsg = this.activity.handler.obtainMessage();
				loginMsg.what = 3;
				loginMsg.arg1 = 0;
				this.activity.handler.sendMessage(loginMsg);
				return;
			case 0x20:
				if (activity.username.isEmpty() || activity.password.isEmpty()) {
					return;
				}
				activity.loadServers();
				return;
			}
			return;
		case 1:
			activity.progressInfo.setText(activity.getString(R.string.get_group_list_data));
			try {
				activity.packageStatus = new StatusFetchThread(this.activity.portal);
				activity.packageStatus.setListener(activity);
				activity.packageStatus.start();
				return;
			} catch (Exception e) {
				activity.packageStatus.interrupt();
				return;
			}
		case 2:
			this.activity.progressInfo.setText(this.activity.getString(R.string.get_live_list_data));
			// The saved group id, or an empty string when none was stored.
			String selectedGroup = AccountStore.getPreferences(this.activity).getString("pref_live_last_group", "");
			try {
				ArrayList<PackageItem> packageList = this.activity.portal.getPackages().getPackages();
				String firstGroupId = "0x00FFFFFF";
				int i;
				// With ids [All, "3", "7"] and saved "7", index 0 is skipped, "3" does not match
				// and "7" breaks the loop; saved "9" reaches the last index and falls back to
				// index 1, "3". If index 0 is not the All id the loop stops there whatever was
				// saved, and with one package or none the All id is kept.
				if (packageList.size() > 1) {
					for (i = 0; i < packageList.size(); i++) {
						firstGroupId = packageList.get(i).getPackageId();
						if ((i == 0 && !firstGroupId.equalsIgnoreCase("0x00FFFFFF")) || (!firstGroupId.equalsIgnoreCase("0x00FFFFFF") && firstGroupId.equalsIgnoreCase(selectedGroup))) {
							break;
						}
						if (i == packageList.size() - 1) {
							firstGroupId = packageList.get(1).getPackageId();
						}
					}
				}
				AppConfig.setSelectedPackageId(firstGroupId);
				// Only a saved value equal to the All id is fetched as saved; any other saved
				// value goes through firstGroupId, which has already been stored in AppConfig.
				if (selectedGroup.equalsIgnoreCase("0x00FFFFFF")) {
					this.activity.channelStatus = new ProfileFetchThread(this.activity.portal, selectedGroup);
				} else {
					this.activity.channelStatus = new ProfileFetchThread(this.activity.portal, firstGroupId);
				}
				this.activity.channelStatus.setListener(this.activity);
				this.activity.channelStatus.start();
				return;
			} catch (Exception e) {
				if (this.activity.channelStatus != null) {
					this.activity.channelStatus.interrupt();
				}
				return;
			}
		case 3:
			Message visibleMsg = obtainMessage();
			visibleMsg.what = 4;
			visibleMsg.obj = false;
			sendMessage(visibleMsg);
			int errorId = msg.arg1;
			this.activity.codeInput = new InputDialog(activity);
			// arg1 1 marks a rejected code: a toast and a hint are shown; any other value clears
			// the hint.
			if (errorId == 1) {
				Toast.makeText(activity, R.string.wrong_code, Toast.LENGTH_SHORT).show();
				this.activity.codeInput.setDescription(this.activity.getString(R.string.check_code));
			} else {
				this.activity.codeInput.setDescription("");
			}
			this.activity.codeInput.setOkListener(this.activity.confirmListener);
			this.activity.codeInput.setCancelListener(this.activity.cancelListener);
			this.activity.codeInput.setOnKeyListener(this.activity.keyListener);
			if (this.activity.activationCode != null) {
				this.activity.codeInput.setInputText(this.activity.activationCode);
			}
			// The OK button gets focus only when a non-empty code is prefilled and
			// pref_connect_server is true, so one key press confirms it.
			boolean lastResult = this.activity.preferences.getBoolean("pref_connect_server", false);
			if (this.activity.activationCode != null && this.activity.activationCode.length() > 0 && lastResult) {
				this.activity.codeInput.focusOkButton(0);
			}
			this.activity.codeInput.show();
			return;
		case 4:
			// obj must be a Boolean: false hides the layout with GONE, true shows it.
			if (!(Boolean) msg.obj) {
				this.activity.progressLayout.setVisibility(View.GONE);
				return;
			} else {
				this.activity.progressLayout.setVisibility(View.VISIBLE);
				return;
			}
        default:
            return;
		}
	}
}
