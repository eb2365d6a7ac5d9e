/*
 * Runs a live TV screen: a channel list for the selected package (group) beside a full-screen
 * VideoView, an info panel for the current channel, and an overlay for typed channel numbers.
 * onCreate restores the last group from preferences, asks for a PIN when its name matches a hidden
 * keyword, then loadChannels fills the adapter and posts the first tune. Timed work goes through
 * LiveListHandler as numbered messages; callers cancel and repost codes 2, 3, 4 and 7 so only the
 * latest request of each kind stays pending. Key events, touches and MediaPlayer callbacks share
 * the fields currentChannel, selectedChannel, lastChannelId and selectedGroupId.
 */
package com.brivetor.lexus;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brivetor.channel.ChannelItem;
import com.brivetor.channel.PackageItem;
import com.brivetor.lexus.adapter.LiveChannelAdapter;
import com.brivetor.lexus.callback.ProfileFetchThread;
import com.brivetor.lexus.callback.ProfileListener;
import com.brivetor.lexus.dialog.GroupSelectListener;
import com.brivetor.lexus.dialog.ListDialog;
import com.brivetor.lexus.dialog.ProgressDialog;
import com.brivetor.lexus.dialog.MessageDialog;
import com.brivetor.lexus.dialog.PincodeDialog;
import com.brivetor.lexus.dialog.PincodeListener;
import com.brivetor.lexus.dialog.ProviderInfoDialog;
import com.brivetor.lexus.util.AccountStore;
import com.brivetor.lexus.view.ListView;
import com.brivetor.manager.PortalClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Also receives this screen's own VideoView error and info callbacks, list item clicks, and
 * ProfileListener.onLoaded.
 */
public class LiveListActivity extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		AdapterView.OnItemClickListener, ProfileListener {
	static final String TAG = LiveListActivity.class.getSimpleName();
	/**
	 * Matched case-insensitively as a substring of a package name; a package whose name contains
	 * any entry asks for a PIN before its channels load.
	 */
	private static final String[] HIDDEN_GROUP_KEYWORDS = {"adult"};

	PortalClient channelManager;

	private FrameLayout titleLayout;

	LinearLayout listLayout;
	RelativeLayout infoLayout;
	ImageView groupIcon;
	TextView listCountText;
	TextView listTitleText;
	RelativeLayout inputChannelLayout;
	private TextView lockStatusText;
	private TextView inputChannelNumText;
	private TextView inputChannelNameText;
	ProgressDialog progressDialog;
	ImageView channelIcon;
	private TextView infoChannelNumberText;
	private TextView infoChannelNameText;
	/**
	 * Channel that is actually playing; set only by playChannel with playTargetChannel true.
	 */
	private ChannelItem currentChannel = null;
	/**
	 * Channel browsed with channel up/down before its delayed tune fires; cleared when a channel
	 * is really played, so the next browse starts again from currentChannel.
	 */
	private ChannelItem selectedChannel = null;
	/**
	 * Same id that the "All" fallback in onCreate searches for; it is replaced from AppConfig at
	 * the start of onCreate.
	 */
	String selectedGroupId = "0x00FFFFFF";
	ProfileFetchThread channelStatus;
	LiveChannelAdapter channelAdapter;
	LiveListHandler handler;
	ListView channelListView;
	/**
	 * Set in onResume and onPause; while true, onUserLeaveHint finishes this screen and starts a
	 * fresh copy of it.
	 */
	private boolean finishOnLeave = false;
	/**
	 * Channel number, not list position; "0" means no previous channel, which disables the recall
	 * key.
	 */
	private String lastChannelId = "0";
	VideoView videoView;
	private RelativeLayout loadingLayout;
	private ProgressBar loadingProgress;
	private TextView loadingText;

	/**
	 * Views must be found before the preferences lookup below, because the PIN path and
	 * showGroupIcon write into listTitleText and groupIcon.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		channelManager = AppConfig.getPortal();
		selectedGroupId = AppConfig.getSelectedPackageId();
		handler = new LiveListHandler(this);

		setContentView(R.layout.activity_content_list);

		listLayout = findViewById(R.id.live_list_layout);
		listCountText = findViewById(R.id.live_list_count);
		listTitleText = findViewById(R.id.live_list_title);
		lockStatusText = findViewById(R.id.live_channel_lock_unlock);

		infoLayout = findViewById(R.id.live_info_layout);
		inputChannelLayout = findViewById(R.id.live_input_channel_layout);
		inputChannelNumText = findViewById(R.id.live_input_channel_num);
		inputChannelNameText = findViewById(R.id.live_input_channel_name);
		inputChannelLayout.setVisibility(RelativeLayout.INVISIBLE);

		channelIcon = findViewById(R.id.live_channel_icon);
		infoChannelNumberText = findViewById(R.id.live_info_channel_number);
		infoChannelNameText = findViewById(R.id.live_info_channel_name);
		
		infoChannelNumberText.setTextColor(Color.YELLOW);
		infoChannelNameText.setTextColor(Color.CYAN);
		infoChannelNumberText.setTypeface(Typeface.DEFAULT_BOLD);
		infoChannelNameText.setTypeface(Typeface.DEFAULT_BOLD);

		channelListView = findViewById(R.id.live_listview);
		videoView = findViewById(R.id.live_videoview);
		loadingLayout = findViewById(R.id.live_loading_layout);
		loadingProgress = findViewById(R.id.live_loading_progress);
		loadingText = findViewById(R.id.live_loading_text);

		videoView.setOnErrorListener(this);
		videoView.setOnInfoListener(this);

		titleLayout = findViewById(R.id.live_title_layout);
		// Each touch on the title bar opens the group dialog, preselected on the current group. A
		// chosen id is handed to the handler as message 4 with the id as obj, and any earlier
		// unsent group change is dropped first.
		titleLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final ListDialog dialog = new ListDialog(LiveListActivity.this,
						channelManager);
				dialog.show();
				dialog.selectById(selectedGroupId);
				dialog.setGroupSelectListener(new GroupSelectListener() {
					@Override
					public void onGroupSelected(String id) {
						if (handler != null) {
							handler.removeMessages(4);
							handler.sendMessage(handler.obtainMessage(4, 0, 0, id));
						}
					}
				});
				return false;
			}

		});
		groupIcon = findViewById(R.id.title_group_icon);

		// Toggles the list overlay. Showing it arms message 7 with arg1 -1 for ten seconds; hiding
		// it also closes the number-entry overlay and cancels that pending message 7.
		videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!listLayout.isShown()) {
					handler.removeMessages(2);

					infoLayout.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.VISIBLE);
					channelListView.requestFocus();

					handler.sendMessageDelayed(handler.obtainMessage(
							7, -1, 0),
							10000);
				} else {
					listLayout.setVisibility(View.INVISIBLE);
					infoLayout.setVisibility(View.INVISIBLE);

					if (inputChannelLayout.isShown()) {
						inputChannelLayout.setVisibility(View.GONE);
					}

					handler.removeMessages(7);
				}
				return false;
			}

		});

		// Playback starts as soon as the stream is prepared, with no user action.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}

		});

		// Falls back to AppConfig's selected package when no group was saved; playChannel saves
		// this key each time a channel is really played.
		final String lastSelectedGroupId = AccountStore
				.getPreferences(LiveListActivity.this).getString(
						"pref_live_last_group",
						AppConfig.getSelectedPackageId());
		final ArrayList<PackageItem> packages = channelManager.getPackages()
				.getPackages();
		PackageItem packageItem = null;
		for (PackageItem pkg : packages) {
			if (pkg.getPackageId().equalsIgnoreCase(lastSelectedGroupId)) {
				packageItem = pkg;
				break;
			}
		}
		
		// With no matching package, only the title text is set and no adapter is attached, so key
		// handlers that use channelAdapter have no list to work on.
		if (packageItem != null) {
			// Groups whose name contains a hidden keyword need the PIN code
			boolean needToProtect = false;
			for (final String keyword : HIDDEN_GROUP_KEYWORDS) {
				if (packageItem.getName().toLowerCase().contains(keyword)) {
					needToProtect = true;
					break;
				}
			}
			
			if (needToProtect) {
				listTitleText.setText(packageItem.getName());
				showGroupIcon(packageItem);
				listCountText.setText(" ");

				PincodeDialog pincodeDialog = new PincodeDialog(LiveListActivity.this);
				pincodeDialog.setListener(new PincodeListener() {

					@Override
					public void onResult(boolean correct) {
						// On a wrong PIN the previous group is shown instead, or the "All" group
						// when there is at most one package. loadChannels(true) then ignores any
						// channel id passed in the intent and starts on the first channel.
						if (correct) {
							selectedGroupId = lastSelectedGroupId;
							loadChannels(false);
						} else {
							// Show previous/first group
							if (packages.size() > 1) {
								selectedGroupId = AppConfig.getSelectedPackageId();
								for (PackageItem pkg : channelManager.getPackages().getPackages()) {
									if (pkg.getPackageId().equalsIgnoreCase(selectedGroupId)) {
										showGroupIcon(pkg);
										listTitleText.setText(pkg.getName());
										break;
									}
								}
							} else {
								// showGroupIcon receives null when no package has this id, which
								// leaves the icon blank.
								selectedGroupId = "0x00FFFFFF";
								listTitleText.setText("All");
								PackageItem pkg = null;
								for (PackageItem item : channelManager.getPackages().getPackages()) {
									if (item.getPackageId().equalsIgnoreCase("0x00FFFFFF")) {
										pkg = item;
										break;
									}
								}
								showGroupIcon(pkg);
							}
							loadChannels(true);
						}
					}

				});
				pincodeDialog.show();
			} else {
				// Unprotected groups load at once; passing false keeps any channel id given in the
				// intent.
				selectedGroupId = lastSelectedGroupId;
				ArrayList<PackageItem> groups = channelManager.getPackages().getPackages();
				for (int i = 0, s = groups.size(); i < s; ++i) {
					if (groups.get(i).getPackageId()
							.equalsIgnoreCase(selectedGroupId)) {
						listTitleText.setText(groups.get(i).getName());
						showGroupIcon(groups.get(i));
						break;
					}
				}
				loadChannels(false);
			}
		} else {
			listTitleText.setText(R.string.channel_list);
		}

	}

	/**
	 * Does nothing while the icon view is hidden. A URL result is stored on the package with
	 * setLogoBitmap, so later calls take the cached-bitmap branch and skip Glide; the Glide target
	 * is 40 scaled pixels square.
	 */
	void showGroupIcon (final PackageItem group) {
		if (groupIcon.getVisibility() == View.VISIBLE) {
			groupIcon.setImageResource(android.R.color.transparent);
			// Logo sources are tried in order: no group or logo, cached bitmap, URL, then inline data URI.
			// Any other prefix leaves the icon blank.
			if (group == null || group.getLogo() == null || TextUtils.isEmpty(group.getLogo())) {
				groupIcon
						.setImageResource(android.R.color.transparent);
			} else if (group.getLogoBitmap() != null) {
				groupIcon.setImageBitmap(group
						.getLogoBitmap());
			} else if (group.getLogo().startsWith("http")) {
				Log.v(TAG, "group icon url : " + group.getLogo());

				Glide.with(LiveListActivity.this)
						.load(group.getLogo())
						.asBitmap()
						.centerCrop()
						.error(R.drawable.default_background)
						.into(new SimpleTarget<Bitmap>(
								AppConfig.applyScale(40),
								AppConfig.applyScale(40)) {
							@Override
							public void onResourceReady(
									Bitmap bmp,
									GlideAnimation<? super Bitmap> glideAnimation) {
								group.setLogoBitmap(bmp);
								groupIcon
										.setImageBitmap(bmp);
							}
						});
			} else if (group
					.getLogo()
					.startsWith("data:image/jpeg;base64,")) {
				// The data-URI prefix is stripped before Base64 decoding. BitmapFactory returns
				// null for bytes it cannot decode, and a null bitmap leaves the icon empty.
				byte[] decodedString = Base64
						.decode(group
								.getLogo()
								.replace(
										"data:image/jpeg;base64,",
										"")
								.getBytes(),
								Base64.DEFAULT);
				Bitmap decodedByte = BitmapFactory
						.decodeByteArray(
								decodedString, 0,
								decodedString.length);
				groupIcon.setImageBitmap(decodedByte);
			} else if (group.getLogo().startsWith(
					"data:image/png;base64,")) {
				byte[] decodedString = Base64
						.decode(group
								.getLogo()
								.replace(
										"data:image/png;base64,",
										"")
								.getBytes(),
								Base64.DEFAULT);
				Bitmap decodedByte = BitmapFactory
						.decodeByteArray(
								decodedString, 0,
								decodedString.length);
				groupIcon.setImageBitmap(decodedByte);
			}
		}
	}

	/**
	 * Builds a new adapter from the group's channels, then chooses the start channel: the intent's
	 * key_channel_id, or the first channel when that is missing or "0". Example: no extra and a
	 * first channel numbered "101" gives lastChannelId "101", and message 3 is posted with arg2
	 * 101. Channel numbers must parse as int here.
	 */
	private void loadChannels(boolean isProtected) {
		channelAdapter = new LiveChannelAdapter(LiveListActivity.this,
				channelManager.getChannels(selectedGroupId).getChannels());

		channelListView.setAdapter(channelAdapter);
		channelListView.requestFocus();

		ChannelItem currentChannel = null;

		String listcount = " ";
		// An empty group shows a blank count rather than " (0) ".
		if (channelAdapter.getCount() > 0) {
			listcount = String.format(" (%d) ", channelAdapter.getCount());
		}
		listCountText.setText(listcount);
		channelListView.setOnItemClickListener(LiveListActivity.this);

		// A missing or "0" extra means the group's first channel, if any, is used instead.
		lastChannelId = getIntent().getStringExtra("key_channel_id");

		if(lastChannelId == null){
			lastChannelId = "0";
		}
		
		AccountStore.getPreferences(LiveListActivity.this);

		if (lastChannelId.equalsIgnoreCase("0") && channelAdapter.getCount() > 0) {
			lastChannelId = channelAdapter.getChannel(0).getNumber();
		}

		// A protected fallback forces the first channel even when the intent named another one.
		if (isProtected) {
			lastChannelId = "0";
		}

		Log.d(TAG, "LiveChannel Id : " + lastChannelId);

		// Repeats the first-channel choice because isProtected may have reset lastChannelId to "0"
		// after the earlier check.
		String findId = lastChannelId;

		if (findId.equalsIgnoreCase("0") && channelAdapter.getCount() > 0) {
			findId = channelAdapter.getChannel(0).getNumber();
		}

		ArrayList<ChannelItem> channels = channelManager.getChannels(
				selectedGroupId).getChannels();

		for (int i = 0; i < channels.size(); i++) {
			if (findId.equalsIgnoreCase(channels.get(i).getNumber())) {
				currentChannel = channels.get(i);
			}
		}

		if (currentChannel == null) {
			for (int i = 0; i < channels.size(); i++) {
				if (findId.equalsIgnoreCase(channels.get(i).getNumber())) {
					currentChannel = channels.get(i);
				}
			}
		}

		// Nothing is tuned when no channel number matches, for example in an empty group.
		if (currentChannel != null) {
			if (currentChannel.isPlayable()) {
				lockStatusText.setText(R.string.channel_unlock);
			} else {
				lockStatusText.setText(R.string.channel_lock);
			}
			scrollToChannel(currentChannel);
			// Message 3 carries arg1 0 and the channel number in arg2; message 2 is rearmed for
			// five seconds after it.
			Message msg = handler.obtainMessage(
					3, 0, Integer
							.parseInt(findId));
			handler.sendMessage(msg);
			handler.removeMessages(2);
			handler.sendEmptyMessageDelayed(2,
					5000);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Each resume turns finishOnLeave back on and stretches the video to fill the parent by
	 * clearing the four ALIGN_* sibling rules and adding the ALIGN_PARENT_* ones. The loading
	 * spinner is centred vertically with no margins, and its text is shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		finishOnLeave = true;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView
				.getLayoutParams();
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

		params.removeRule(RelativeLayout.ALIGN_LEFT);
		params.removeRule(RelativeLayout.ALIGN_RIGHT);

		params.removeRule(RelativeLayout.ALIGN_TOP);
		params.removeRule(RelativeLayout.ALIGN_BOTTOM);

		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		videoView.setLayoutParams(params);

		RelativeLayout.LayoutParams loadingParams = (RelativeLayout.LayoutParams) loadingProgress
				.getLayoutParams();
		loadingParams.setMargins(0, 0, 0, 0);
		loadingParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		loadingParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
		loadingParams.addRule(RelativeLayout.CENTER_VERTICAL);

		loadingProgress.setLayoutParams(loadingParams);
		loadingText.setVisibility(View.VISIBLE);
	}

	/**
	 * Drops every pending handler message except code 3; pending channel tunes are only removed in
	 * onDestroy and by the key and click paths.
	 */
	@Override
	protected void onPause() {
		finishOnLeave = true;

		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(4);
		handler.removeMessages(5);
		handler.removeMessages(6);
		handler.removeMessages(7);
		handler.removeMessages(8);
		super.onPause();
	}

	@Override
	protected void onUserLeaveHint() {
		if (finishOnLeave) {
			finish();
			Intent intent = new Intent(this, LiveListActivity.class);
			startActivity(intent);
		}
		super.onUserLeaveHint();
	}

	/**
	 * Stops and suspends only when something is playing, but always hides the video view; playUrl
	 * shows it again.
	 */
	final void stopPlayback() {
		if (videoView != null) {
			if (videoView.isPlaying()) {
				videoView.stopPlayback();
				videoView.suspend();
			}
			videoView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopPlayback();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A channel-key tune still pending must not start playback after the screen is gone.
		handler.removeMessages(3);
		String id = "0";
		if (currentChannel != null) {
			id = currentChannel.getNumber();
		}
		Log.v(TAG, "PREF_LIVE_LAST_CHANNEL ID : " + id);
		
		// The result is only set when AppConfig reports services info 256; the last channel id
		// above is only logged.
		if (AppConfig.getServicesInfo() == 256) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
		}

	}

	/**
	 * The argument is used directly as the stream URI; playItem passes the channel's getChannelId.
	 * Every request sends the same fixed User-Agent header, and the spinner stays up until onInfo
	 * or onError hides it.
	 */
	void playUrl(String url) {
		if (!videoView.isShown()) {
			videoView.setVisibility(View.VISIBLE);
		}
		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}
		Map<String, String> userAgentHeader = new HashMap<String, String>();
		userAgentHeader
				.put("User-Agent",
						"AppleCoreMedia/1.0.0.7B367 (iPad; U; CPU OS 4_3_3 like Mac OS X)");

		videoView.setVideoURI(Uri.parse(url), userAgentHeader);
		setLoadingVisible(true);
	}

	void setLoadingVisible(boolean visible) {
		if (visible) {
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts the stream, then marks the channel as current through playChannel, and cancels any
	 * delayed tune from channel up/down so it cannot replace this choice.
	 */
	private void playItem(int position) {
		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}

		setLoadingVisible(true);
		final ChannelItem channel = channelAdapter.getChannel(position);
		playUrl(channel.getChannelId());
		playChannel(channel, true);

		channelAdapter.notifyDataSetChanged();
		handler.removeMessages(3);
	}

	final void hideChannelList() {
		listLayout.setVisibility(View.INVISIBLE);
		handler.removeMessages(2);
		handler.sendEmptyMessageDelayed(2,
				5000);
	}

	/**
	 * The adapter's selected position holds the playing channel's number, set in playChannel, so
	 * clicking the channel already playing only hides the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		if (Integer.parseInt(channelAdapter.getChannel(position).getNumber()) != channelAdapter
				.getSelectedPosition()) {
			// Channels with the isPlayable flag set need a correct PIN before playItem runs; a
			// wrong PIN leaves playback unchanged.
			if (channelAdapter.getChannel(position).isPlayable()) {
				PincodeDialog pincodeDialog = new PincodeDialog(
						LiveListActivity.this);
				pincodeDialog.setListener(new PincodeListener() {

					@Override
					public void onResult(boolean correct) {
						if (correct) {
							playItem(position);
						}
					}

				});
				pincodeDialog.show();
			} else {
				playItem(position);
			}
		} else {
			hideChannelList();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v(TAG, "onActivityResult : " + requestCode + " " + resultCode);
	}

	/**
	 * Selects the first adapter row whose number matches the given channel; with no match the list
	 * selection is left as it was.
	 */
	private void scrollToChannel(ChannelItem channel) {
		for (int i = 0; i < channelAdapter.getCount(); i++) {
			if (channelAdapter.getChannel(i).getNumber() == channel.getNumber()) {
				channelListView.setSelection(i);
				break;
			}
		}
	}

	// Error handlers -->
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true tells MediaPlayer the error is handled, so no completion callback
		// follows; the user sees a toast and the video view is hidden.
		Log.v(TAG, "MediaPlayer onError : " + what + " " + extra);
		setLoadingVisible(false);
		videoView.setVisibility(View.INVISIBLE);
		Toast.makeText(this, R.string.video_error_can_not_play, Toast.LENGTH_LONG)
				.show();
		return true;
	}

	/**
	 * Always returns false. Standard buffering start and end codes show and hide the spinner; code
	 * 1009 replays the current channel's stream.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.v(TAG, "MediaPlayer onInfo : " + what + " " + extra);
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			setLoadingVisible(true);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			setLoadingVisible(false);
			break;
		// Vendor-specific info codes
		case 710:
			if (extra == 100) {
				setLoadingVisible(false);
			} else {
				setLoadingVisible(true);
			}
			break;
		case 1009:
			if (currentChannel != null) {
				playUrl(currentChannel.getChannelId());
			}
			break;
		default:
			break;
		}
		return false;
	}
	// Error handlers <--

	public final void playChannel(final ChannelItem channelItem, boolean playTargetChannel) {
		// With playTargetChannel true, this channel becomes current: the previous number is kept
		// for recall, browsing state is cleared, and the group is saved for the next onCreate.
		// With false, as in switchChannel, only the info panel changes.
		if (playTargetChannel) {
			if (channelItem == null) {
				return;
			}

			// Store last channel id
			if (currentChannel != null) {
				lastChannelId = currentChannel.getNumber();
			}

			currentChannel = channelItem;
			selectedChannel = null;

			// Stores the channel number, not a list row, as the adapter's selected position;
			// onItemClick compares against this value.
			channelAdapter.setSelectedPosition(Integer.parseInt(channelItem
					.getNumber()));
			SharedPreferences.Editor editor = AccountStore.getPreferences(LiveListActivity.this)
					.edit();
			editor.putString("pref_live_last_group", selectedGroupId);
			editor.commit();
		}

		// Shows the channel index padded to four digits; index "7" becomes "0007", the same format
		// the number-entry overlay uses.
		infoChannelNumberText.setText(String.format("%04d", Integer.parseInt(channelItem.getIndex())));
		infoChannelNameText.setText(channelItem.getName());
		if (channelIcon.getVisibility() == View.VISIBLE) {
			channelIcon.setImageResource(android.R.color.transparent);
			if (channelItem.getLogo() == null
					|| TextUtils.isEmpty(channelItem.getLogo())) {
				channelIcon
						.setImageResource(android.R.color.transparent);
			} else if (channelItem.getLogoBitmap() != null) {
				channelIcon.setImageBitmap(channelItem.getLogoBitmap());
			} else if (channelItem.getLogo().startsWith("http")) {
				Log.v(TAG, "channel icon url : " + channelItem.getLogo());

				Glide.with(LiveListActivity.this)
						.load(channelItem.getLogo()).asBitmap().centerCrop()
						.error(R.drawable.default_background)
						.into(new SimpleTarget<Bitmap>(48, 48) {
							@Override
							public void onResourceReady(
									Bitmap bmp,
									GlideAnimation<? super Bitmap> glideAnimation) {
								channelItem.setLogoBitmap(bmp);
								channelIcon.setImageBitmap(bmp);
							}
						});
			} else if (channelItem.getLogo().startsWith(
					"data:image/jpeg;base64,")) {
				byte[] decodedString = Base64.decode(channelItem.getLogo()
						.replace("data:image/jpeg;base64,", "").getBytes(),
						Base64.DEFAULT);
				Bitmap decodedByte = BitmapFactory.decodeByteArray(
						decodedString, 0, decodedString.length);
				channelIcon.setImageBitmap(decodedByte);
			} else if (channelItem.getLogo()
					.startsWith("data:image/png;base64,")) {
				byte[] decodedString = Base64.decode(channelItem.getLogo()
						.replace("data:image/png;base64,", "").getBytes(),
						Base64.DEFAULT);
				Bitmap decodedByte = BitmapFactory.decodeByteArray(
						decodedString, 0, decodedString.length);
				channelIcon.setImageBitmap(decodedByte);
			}
		} else {
			// Without a visible icon, the number text is indented by 50 scaled pixels instead.
			infoChannelNumberText.setPadding(AppConfig.applyScale(50), 0, 0, 0);
		}
		infoLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Only a result of 0 from channelStatus posts message 8; other results are ignored.
	 */
	@Override
	public final void onLoaded() {
		int code = channelStatus.getResult();
		if (code == 0) {
			handler.sendEmptyMessage(8);
		}
	}

	/**
	 * Key-up handles confirm, info, group and provider keys; key-down handles digits, recall,
	 * D-pad paging and channel up/down. Branches that return true consume the key; the rest still
	 * reach super so the list can move its selection.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.v(TAG, "dispatchKeyEvent : " + event.getKeyCode());
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// While a number is being typed, Enter sends message 7 at once with the row whose
				// padded index equals the typed text, or -1 when no channel has that index.
				if (inputChannelLayout.isShown()) {
					int listPos = -1;
					for (int i = 0; i < channelAdapter.getCount(); i++) {
						if (String.format("%04d", Integer
								.parseInt(channelAdapter.getChannel(i)
										.getIndex()))
								.equalsIgnoreCase(inputChannelNumText.getText()
										.toString())) {
							listPos = i;
							inputChannelNameText.setText(channelAdapter.getChannel(i).getName());
							break;
						}
					}
					handler.removeMessages(7);
					handler.sendMessageDelayed(
							handler.obtainMessage(
									7,
									listPos, 0), 0);

					return true;
				} else {
					if (!listLayout.isShown()) {
						infoLayout.setVisibility(View.VISIBLE);
						listLayout.setVisibility(View.VISIBLE);
						channelListView.requestFocus();
						handler.removeMessages(2);
					}
					handler.removeMessages(7);
					handler.sendMessageDelayed(
							handler.obtainMessage(
									7, -1, 0),
							10000);
					return super.dispatchKeyEvent(event);
				}
			// After the provider dialog is shown, control falls out of the switch to the
			// lock-status update below.
			case KeyEvent.KEYCODE_F4:
				new ProviderInfoDialog(LiveListActivity.this,
						channelManager).show();
			break;
			case KeyEvent.KEYCODE_INFO:
				if (!listLayout.isShown()) {
					handler.removeMessages(2);
					if (!infoLayout.isShown()) {
						infoLayout.setVisibility(View.VISIBLE);
						// requestFocus does not work on an invisible view, so the list is briefly
						// made visible while fully transparent, takes focus, then is hidden and
						// made opaque again. Focus moves to the list without it ever appearing.
						listLayout.setAlpha(0f);
						listLayout.setVisibility(View.VISIBLE);
						listLayout.requestFocus();
						listLayout.setVisibility(View.INVISIBLE);
						listLayout.setAlpha(1.0f);
					} else {
						infoLayout.setVisibility(View.INVISIBLE);
					}

					return true;
				} else {
					return super.dispatchKeyEvent(event);
				}
			case KeyEvent.KEYCODE_F1:
			case KeyEvent.KEYCODE_F12:
				final ListDialog listDialog = new ListDialog(LiveListActivity.this, channelManager);
				listDialog.show();
				listDialog.selectById(selectedGroupId);
				listDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the group dialog reloads the current group's channels into
						// the existing adapter.
						channelAdapter.setItems(channelManager.getChannels(selectedGroupId).getChannels());
					}

				});
				listDialog.setGroupSelectListener(new GroupSelectListener() {
					@Override
					public void onGroupSelected(String id) {
						if (handler != null) {
							handler.removeMessages(4);
							handler.sendMessage(handler.obtainMessage(4, 0, 0, id));
						}
					}
				});
				return super.dispatchKeyEvent(event);
			default:
				return super.dispatchKeyEvent(event);
			}
			// Reached after D-pad, F4 and the lock-free key-up paths; the label follows whatever
			// row the list now has selected.
			int curPosition = channelListView.getSelectedItemPosition();
			if (curPosition != -1) {
				if (channelAdapter.getChannel(curPosition).isPlayable()) {
					lockStatusText.setText(R.string.channel_unlock);
				} else {
					lockStatusText.setText(R.string.channel_lock);
				}
			}
		} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9:
			case KeyEvent.KEYCODE_0: {
				
				int listPos = -1;
				inputChannelNameText.setText("");

				// Digits build a number of up to four digits. First key 1 gives 0001; then 2 gives
				// 1*10+2 = 12, shown as 0012. Typing 5 after 1234 would give 12340, above 9999, so
				// entry restarts at 0005.
				int chid = 0;
				if (!inputChannelLayout.isShown()) {
					inputChannelLayout.setVisibility(View.VISIBLE);
					// KEYCODE_0 to KEYCODE_9 are consecutive with 0 just below 1, so this maps 0
					// to 0 and 9 to 9.
					chid = event.getKeyCode() - KeyEvent.KEYCODE_1 + 1;
				} else {
					chid = Integer.parseInt(inputChannelNumText.getText().toString());
					chid *= 10;
					if (chid > 9999) {
						chid = event.getKeyCode() - KeyEvent.KEYCODE_1 + 1;
					} else {
						chid += event.getKeyCode() - KeyEvent.KEYCODE_1 + 1;
					}
				}

				inputChannelNumText.setText(String.format("%04d", chid));
				for (int i = 0; i < channelAdapter.getCount(); i++) {
					if (Integer.parseInt(channelAdapter.getChannel(i).getIndex()) == chid) {
						inputChannelNameText.setText(channelAdapter.getChannel(i).getName());
						listPos = i;
						break;
					}
				}
				// Message 7 is rearmed on every digit, so it carries the row for the last number
				// typed, or -1, once 2.5 seconds pass with no key.
				handler.removeMessages(7);
				handler.sendMessageDelayed(handler.obtainMessage(
						7, listPos, 0),
						2500);

				break;
			}

			// Recall key: jump back to the previous channel
			case 250:
				// Recall only acts while the list is hidden: it shows the previous channel in the
				// number overlay, selects its row, and sends message 7 with that row after 700 ms.
				if (!lastChannelId.equalsIgnoreCase("0")) {
					Log.v(TAG, "Recall (chid : " + event.getKeyCode());

					handler.removeMessages(3);
					if (inputChannelLayout.isShown()) {
						inputChannelLayout.setVisibility(View.GONE);
						handler.removeMessages(7);
					}

					if (!listLayout.isShown()) {
						int listPos = -1;

						for (int i = 0; i < channelAdapter.getCount(); i++) {
							if (channelAdapter.getChannel(i).getNumber()
									.equalsIgnoreCase(lastChannelId)) {
								listPos = i;
								inputChannelLayout.setVisibility(View.VISIBLE);
								inputChannelNumText
										.setText(String
												.format("%04d",
														Integer.parseInt(channelAdapter
																.getChannel(i)
																.getIndex())));
								inputChannelNameText.setText(channelAdapter
										.getChannel(i).getName());
								break;
							}
						}
						channelListView.setSelection(listPos);
						handler.removeMessages(7);
						handler.sendMessageDelayed(handler.obtainMessage(
								7, listPos,
								0), 700);
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_PAGE_UP:
			case KeyEvent.KEYCODE_PAGE_DOWN:
				// Any paging key cancels a pending browse tune and closes number entry. With the
				// list open, its 10-second message 7 is rearmed; otherwise the list and info panel
				// open.
				handler.removeMessages(3);
				if (inputChannelLayout.isShown()) {
					inputChannelLayout.setVisibility(View.GONE);
					handler.removeMessages(7);
				}

				if (listLayout.isShown()) {
					if (!channelListView.isFocused()) {
						channelListView.requestFocus();
					}

					handler.removeMessages(7);
					handler.sendMessageDelayed(
							handler.obtainMessage(
									7, -1, 0),
							10000);

					break;
				} else {
					handler.removeMessages(2);
					infoLayout.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.VISIBLE);
					channelListView.requestFocus();
				}

				break;
			case KeyEvent.KEYCODE_CHANNEL_DOWN:
				handler.removeMessages(3);
				if (inputChannelLayout.isShown()) {
					inputChannelLayout.setVisibility(View.GONE);
					handler.removeMessages(7);
				}

				// With the list open, channel keys fall through to super and are not handled here.
				if (!listLayout.isShown()) {
					switchChannel(-1);
					return true;
				}

			break;
			case KeyEvent.KEYCODE_CHANNEL_UP:
				handler.removeMessages(3);
				if (inputChannelLayout.isShown()) {
					inputChannelLayout.setVisibility(View.GONE);
					handler.removeMessages(7);
				}

				if (!listLayout.isShown()) {
					switchChannel(+1);
					return true;
				}

			break;
			default:
				return super.dispatchKeyEvent(event);
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Steps through the adapter with wraparound, starting from the browsed channel or else the
	 * playing one. The info panel updates at once, but the tune is delayed as message 3 for one
	 * second, so quick presses move along the list and only the last stop is sent. An empty
	 * adapter does nothing.
	 */
	private void switchChannel(int step) {
		int curSelection = -1;

		int last = channelAdapter.getCount();
		if (last == 0) {
			return;
		}

		if (selectedChannel == null) {
			selectedChannel = currentChannel;
		}

		if (selectedChannel != null) {
			for (int i = 0; i < channelAdapter.getCount(); i++) {
				if (channelAdapter.getChannel(i).getNumber() == selectedChannel
						.getNumber()) {
					curSelection = i;
					break;
				}
			}
		}

		if (!infoLayout.isShown()) {
			infoLayout.setVisibility(View.VISIBLE);
		}

		if (curSelection != -1) {
			// Adding last keeps the sum non-negative: with 5 channels, row 0 and step -1 give
			// (0-1+5)%5 = 4, the last row.
			curSelection = (curSelection + step + last) % last;
		} else {
			curSelection = 0;
		}

		// arg1 is the new row and arg2 its channel number, which must parse as int.
		Message msg = handler.obtainMessage(3,
				curSelection, Integer.parseInt(channelAdapter.getChannel(
						curSelection).getNumber()));
		handler.sendMessageDelayed(msg,
				1000);

		selectedChannel = channelAdapter.getChannel(curSelection);

		playChannel(selectedChannel, false);

		channelListView.setSelection(curSelection);
		channelAdapter.notifyDataSetChanged();
	}

	/**
	 * With any overlay open, Back only closes the overlays and cancels their pending message 7.
	 * Otherwise an exit dialog appears, and its OK button stops playback before finishing.
	 */
	@Override
	public void onBackPressed() {
		if (!infoLayout.isShown() && !listLayout.isShown()
				&& !inputChannelLayout.isShown()) {
			MessageDialog messageDialog = new MessageDialog(this);
			messageDialog.setTitle(R.string.exit);
			messageDialog.setContent(R.string.exit_msg);
			messageDialog.setLeftButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							stopPlayback();
							dialog.dismiss();
							LiveListActivity.this.finish();
						}
					});
			messageDialog.setRightButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			messageDialog.focusRightButton(1);
			messageDialog.show();
		} else {
			listLayout.setVisibility(View.INVISIBLE);
			infoLayout.setVisibility(View.INVISIBLE);
			if (inputChannelLayout.isShown()) {
				inputChannelLayout.setVisibility(View.GONE);
			}

			handler.removeMessages(7);
		}
	}
}
