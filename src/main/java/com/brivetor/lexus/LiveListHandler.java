/*
 * Runs the live channel screen's UI steps on this handler's thread, chosen by message code: 1
 * plays a URL, 2 hides the info layout, 3 switches to a channel by its number, 4 starts fetching a
 * group's channels, 5 refreshes the list, 7 hides the number input and then either jumps to a
 * typed channel or hides the list, and 8 fills the list from the finished fetch. Cases 3 and 8
 * post a code 7 delayed by 10000 ms, so the list hides itself about ten seconds after the last
 * change unless a newer code 7 or code 4 removes it first. Case 8 reads the fetch thread that case
 * 4 stored on the activity, so a 4 must have run before any 8.
 */
package com.brivetor.lexus;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.brivetor.channel.ChannelItem;
import com.brivetor.channel.PackageItem;
import com.brivetor.lexus.callback.ProfileFetchThread;
import com.brivetor.lexus.dialog.PincodeDialog;
import com.brivetor.lexus.dialog.PincodeListener;
import com.brivetor.lexus.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;

final class LiveListHandler extends Handler {
	final LiveListActivity activity;

	LiveListHandler(LiveListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			this.activity.playUrl((String) msg.obj);
			return;
		case 2:
			if (this.activity.infoLayout.isShown()) {
				this.activity.infoLayout.setVisibility(View.INVISIBLE);
				return;
			}
			return;
		case 3:
			// arg2 carries the channel number, turned into text to match each channel's number
			// string; for example 12 becomes "12".
			String selectedChannel = String.valueOf(msg.arg2);
			ArrayList<ChannelItem> channels = this.activity.channelManager.getChannels(this.activity.selectedGroupId).getChannels();
			ChannelItem channelItem = null;
			// The loop does not stop at a hit, so if two channels share a number the last one
			// wins; with no match channelItem stays null.
			for (int i = 0; i < channels.size(); i++) {
				channelItem = selectedChannel.equalsIgnoreCase(channels.get(i).getNumber()) ? channels.get(i) : channelItem;
			}
			// Channels whose isPlayable() is true must pass the PIN dialog before anything plays;
			// all others switch straight away.
			if (channelItem.isPlayable()) {
				// Copied to a final local so the PIN listener can reach it after this method
				// returns.
				final ChannelItem lockedChannel = channelItem;
				PincodeDialog dialog = new PincodeDialog(this.activity);
				dialog.setListener(new PincodeListener() {
					@Override
					public void onResult(boolean verified) {
						// On a failed PIN the list, player and adapter are left as they were.
						if (verified) {
							LiveListHandler.this.activity.listLayout.setVisibility(View.INVISIBLE);
							if (LiveListHandler.this.activity.videoView.isPlaying()) {
								LiveListHandler.this.activity.videoView.stopPlayback();
							}
							LiveListHandler.this.activity.setLoadingVisible(true);
							LiveListHandler.this.activity.playUrl(lockedChannel.getChannelId());
							LiveListHandler.this.activity.playChannel(lockedChannel, true);
							LiveListHandler.this.activity.channelAdapter.notifyDataSetChanged();
						}
					}
				});
				dialog.show();
			} else {
				this.activity.listLayout.setVisibility(View.INVISIBLE);
				if (this.activity.videoView.isPlaying()) {
					this.activity.videoView.stopPlayback();
				}
				this.activity.setLoadingVisible(true);
				this.activity.playUrl(channelItem.getChannelId());
				this.activity.playChannel(channelItem, true);
				this.activity.channelAdapter.notifyDataSetChanged();
			}
			// Replaces any pending hide with a fresh one 10000 ms out; arg1 -1 makes case 7 hide
			// the list rather than switch channel.
			removeMessages(7);
			sendMessageDelayed(this.activity.handler.obtainMessage(7, -1, 0), 10000);
			return;
		case 4:
			// Cancels the pending auto-hide so the list stays up while the new group loads; case 8
			// schedules it again.
			removeMessages(7);
			this.activity.progressDialog = new ProgressDialog(this.activity);
			this.activity.progressDialog.showLoadingText(R.string.get_live_list_data);
			this.activity.progressDialog.show();
			String groupId = (String) msg.obj;
			this.activity.selectedGroupId = groupId;
			// The group id and thread are kept on the activity because case 8 reads the result
			// through channelStatus.getProfile().
			this.activity.channelStatus = new ProfileFetchThread(this.activity.channelManager, groupId);
			this.activity.channelStatus.setListener(this.activity);
			this.activity.channelStatus.start();
			return;
		case 5:
			this.activity.channelAdapter.notifyDataSetChanged();
			return;
		case 7:
			Log.v(LiveListActivity.TAG, "HANDLER_MSG_CHANNEL_LAYOUT_HIDE");
			// Drops any other pending hide so a second one does not follow this one.
			removeMessages(7);
			this.activity.inputChannelLayout.setVisibility(View.INVISIBLE);
			// arg1 is a list position when a channel number was typed; -1 marks the plain timeout,
			// which hides the list and info layouts.
			if (msg.arg1 != -1) {
				// The typed row's number is compared with the adapter's stored selection value: if
				// equal the list is only hidden; otherwise the row is selected and code 3 is sent
				// with arg2 set to that number, which plays it. A non-numeric number throws
				// NumberFormatException.
				int inputChnum = Integer.parseInt(this.activity.channelAdapter.getChannel(msg.arg1).getNumber());
				int curChnum = this.activity.channelAdapter.getSelectedPosition();
				if (inputChnum == curChnum) {
					this.activity.hideChannelList();
					return;
				}
				this.activity.channelListView.setSelection(msg.arg1);
				this.activity.channelAdapter.notifyDataSetChanged();
				this.activity.handler.sendMessage(this.activity.handler.obtainMessage(3, msg.arg1, Integer.parseInt(this.activity.channelAdapter.getChannel(msg.arg1).getNumber())));
				return;
			}
			this.activity.listLayout.setVisibility(View.INVISIBLE);
			this.activity.infoLayout.setVisibility(View.INVISIBLE);
			return;
		case 8:
			// The count text follows the adapter: 12 channels give " (12)", an empty list a single
			// space.
			this.activity.channelAdapter.setItems(this.activity.channelStatus.getProfile().getChannels());
			if (this.activity.channelAdapter.getCount() <= 0) {
				this.activity.listCountText.setText(" ");
			} else {
				this.activity.listCountText.setText(" (" + this.activity.channelAdapter.getCount() + ")");
			}
			PackageItem group;
			// The code treats this id as the All group: the title is fixed to "All" and the icon
			// comes from the package with the same id, or null is passed when no package has it.
			if (String.valueOf(this.activity.selectedGroupId).equalsIgnoreCase("0x00FFFFFF")) {
				this.activity.listTitleText.setText("All");
				ArrayList<PackageItem> groups = this.activity.channelManager.getPackages().getPackages();
				Iterator<PackageItem> it = groups.iterator();
				while (true) {
					if (!it.hasNext()) {
						group = null;
						break;
					}
					group = it.next();
					if (group.getPackageId().equalsIgnoreCase("0x00FFFFFF")) {
						break;
					}
				}
				this.activity.showGroupIcon(group);
			} else {
				// Other groups take title and icon from the first package whose id matches; with
				// no match both keep what they showed before.
				ArrayList<PackageItem> groups =  this.activity.channelManager.getPackages().getPackages();
				for (int i = 0; i < groups.size(); i++) {
					if (groups.get(i).getPackageId().equalsIgnoreCase(String.valueOf(this.activity.selectedGroupId))) {
						this.activity.listTitleText.setText(groups.get(i).getName());
						this.activity.showGroupIcon(groups.get(i));
						break;
					}
				}
			}
			// The list is opened and focused only if it was hidden, and pending code 2 messages
			// are cancelled so the info layout shown here is not hidden by them.
			if (!this.activity.listLayout.isShown()) {
				this.activity.handler.removeMessages(2);
				this.activity.infoLayout.setVisibility(View.VISIBLE);
				this.activity.listLayout.setVisibility(View.VISIBLE);
				this.activity.channelListView.requestFocus();
			}
			if (this.activity.progressDialog != null) {
				this.activity.progressDialog.dismiss();
			}
			// Schedules the auto-hide 10000 ms out with arg1 -1, the timeout form of case 7.
			sendMessageDelayed(this.activity.handler.obtainMessage(7, -1, 0), 10000);
			return;
		default:
			return;
		}
	}
}
