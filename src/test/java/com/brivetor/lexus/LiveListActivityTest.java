/*
 * Drives the live channel screen against the local portal. Each test signs in through
 * MainActivity, opens LiveListActivity with the resulting intent, then sends keys, touches, clicks
 * and player callbacks. It moves the main looper's clock to check overlays, tuning and timeouts.
 * The helpers read the screen's package-visible fields and views directly. Delays are checked by
 * bracketing, so each timing assert gives a bound rather than an exact value.
 */
package com.brivetor.lexus;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivetor.channel.ChannelItem;
import com.brivetor.channel.PackageItem;
import com.brivetor.lexus.dialog.ListDialog;
import com.brivetor.lexus.util.AccountStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class LiveListActivityTest extends PortalTestBase {

    /**
     * Streams of the News group's channels 0001, 0002 and 0003, in that order; the asserts use
     * them to tell which channel plays.
     */
    private static final String NEWS_24 = "http://iptv-portal.example/live/news-24.ts";
    private static final String WORLD_NEWS = "http://iptv-portal.example/live/world-news.ts";
    private static final String BUSINESS = "http://iptv-portal.example/live/business.ts";

    private LiveListActivity live;

    private LiveListActivity open() {
        live = openLive(signIn(startMain(), CODE)).get();
        return live;
    }

    private String playing() {
        // The cast picks String.valueOf(Object), so a video view with no URI yields the text
        // "null" instead of the char[] overload throwing. opensOnGroupWithoutChannels relies on
        // that.
        return String.valueOf((Object) ReflectionHelpers.getField(live.videoView, "mUri"));
    }

    private String text(int id) {
        return ((TextView) live.findViewById(id)).getText().toString();
    }

    /**
     * The key goes through the activity's dispatch, so the screen handles it as a remote key; each
     * test picks the phase that key acts on.
     */
    private void key(int action, int keyCode) {
        live.dispatchKeyEvent(new KeyEvent(action, keyCode));
    }

    private static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void opensOnRememberedGroupAndTunesFirstChannel() {
        open();
        assertEquals("News", text(R.id.live_list_title));
        assertEquals(" (3) ", text(R.id.live_list_count));
        View row = live.channelAdapter.getView(1, null, live.channelListView);
        assertEquals("0002", ((TextView) row.findViewById(R.id.live_channel_num)).getText().toString());
        assertEquals("World News", ((TextView) row.findViewById(R.id.live_channel_name)).getText().toString());
        assertEquals(NEWS_24, playing());
        assertEquals("0001", text(R.id.live_info_channel_number));
        assertEquals("News 24", text(R.id.live_info_channel_name));
        assertTrue(live.infoLayout.isShown());
        assertEquals("1", AccountStore.getPreferences(live).getString("pref_live_last_group", ""));
    }

    @Test
    public void opensOnGroupWithoutChannels() {
        // Code 777777 signs into an account whose group is empty, so the count is a lone space and
        // nothing is tuned.
        live = openLive(signIn(startMain(), "777777")).get();
        assertEquals("Empty", text(R.id.live_list_title));
        assertEquals(" ", text(R.id.live_list_count));
        assertEquals("null", playing());
    }

    @Test
    public void adultGroupAsksForLauncherPin() throws Exception {
        installLauncher(0x31323334);
        Intent intent = signIn(startMain(), CODE);
        // This is written after sign-in, so it is what the screen reads on open. Group 3 is Adult
        // Movies and raises the PIN dialog at once. The digits 1 to 4 match the PIN installed
        // above.
        AccountStore.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_live_last_group", "3").commit();
        live = openLive(intent).get();
        Dialog pin = latestDialog();
        assertTrue(pin.isShowing());
        assertEquals("Adult Movies", text(R.id.live_list_title));
        for (int digit : new int[]{1, 2, 3, 4}) {
            press(pin, KeyEvent.KEYCODE_0 + digit);
        }
        idle();
        assertFalse(pin.isShowing());
        assertEquals("http://iptv-portal.example/live/late-movie.ts", playing());

        // Reopening with the same intent asks for the PIN again. Four nines are refused with a
        // toast, and the screen falls back to News and its first channel.
        live = openLive(intent).get();
        pin = latestDialog();
        for (int i = 0; i < 4; i++) {
            press(pin, KeyEvent.KEYCODE_9);
        }
        idle();
        assertEquals(live.getString(R.string.pincode_mismatch), ShadowToast.getTextOfLatestToast());
        assertEquals("News", text(R.id.live_list_title));
        assertEquals(NEWS_24, playing());
    }

    @Test
    public void clickOnChannelTunesIt() {
        open();
        // The list is shown first, as a user would see it, then row 2 is clicked and Business
        // tunes. Clicking the channel that is already playing only closes the list.
        live.listLayout.setVisibility(View.VISIBLE);
        live.channelListView.performItemClick(null, 2, 0);
        assertEquals(BUSINESS, playing());
        assertEquals("Business Today", text(R.id.live_info_channel_name));

        live.listLayout.setVisibility(View.VISIBLE);
        live.channelListView.performItemClick(null, 2, 0);
        assertFalse(live.listLayout.isShown());
        assertEquals(BUSINESS, playing());
    }

    @Test
    public void typedNumberTunesAfterDelayOrOnEnter() {
        open();
        // Pressing 0 then 3 shows 0003 and its name at once, but tuning waits. Channel 1 still
        // plays at 2000 ms and Business plays at 2600 ms, so the delay falls between the two.
        // ENTER on key-up tunes at once.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3);
        assertEquals("0003", text(R.id.live_input_channel_num));
        assertEquals("Business Today", text(R.id.live_input_channel_name));
        idleFor(2000);
        assertEquals(NEWS_24, playing());
        idleFor(600);
        assertEquals(BUSINESS, playing());
        assertFalse(live.inputChannelLayout.isShown());

        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
        idle();
        assertEquals(WORLD_NEWS, playing());
    }

    @Test
    public void channelKeysSwitchAndWrapAround() {
        open();
        // Trace: from 0001, DOWN wraps to 0003; UP from 0003 wraps to 0001; UP again gives 0002.
        // The banner changes at once and tuning follows within 1000 ms.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertEquals("Business Today", text(R.id.live_info_channel_name));
        idleFor(1000);
        assertEquals(BUSINESS, playing());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP);
        idleFor(1000);
        assertEquals(NEWS_24, playing());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP);
        idleFor(1000);
        assertEquals(WORLD_NEWS, playing());
    }

    @Test
    public void recallKeyGoesBackToPreviousChannel() {
        open();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN);
        idleFor(1000);
        assertEquals(BUSINESS, playing());
        // Code 250 acts as recall here. The entry box shows the previous channel 0001, which tunes
        // within 700 ms.
        key(KeyEvent.ACTION_DOWN, 250);
        assertEquals("0001", text(R.id.live_input_channel_num));
        idleFor(700);
        assertEquals(NEWS_24, playing());
    }

    @Test
    public void groupListChangesGroup() {
        open();
        // F1 on key-up opens the group list, and row 2 is Sports. Its channels load in the
        // background behind the progress dialog, hence the waitFor; after that the list shows its
        // 2 channels.
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F1);
        ListDialog groups = (ListDialog) latestDialog();
        ((android.widget.ListView) groups.findViewById(R.id.group_dialog_list)).performItemClick(null, 2, 0);
        assertFalse(groups.isShowing());
        idle();
        assertEquals(live.getString(R.string.get_live_list_data), ((TextView) live.progressDialog.findViewById(R.id.pdialog_info)).getText().toString());
        waitFor(() -> !live.progressDialog.isShowing());
        assertEquals("Sports", text(R.id.live_list_title));
        assertEquals(" (2)", text(R.id.live_list_count));
        assertEquals("Sport 1", live.channelAdapter.getChannel(0).getName());
        assertTrue(live.listLayout.isShown());

        // Touching the title bar builds a new group dialog rather than reusing the first one.
        touch(live.findViewById(R.id.live_title_layout));
        ListDialog again = (ListDialog) latestDialog();
        assertNotSame(groups, again);
        ((android.widget.ListView) again.findViewById(R.id.group_dialog_list)).performItemClick(null, 0, 0);
        // Row 0 is All, holding all 6 channels. The loop checks that the numbers strictly rise, so
        // the merged list is sorted with no duplicate numbers.
        waitFor(() -> "All".equals(text(R.id.live_list_title)) && !live.progressDialog.isShowing());
        assertEquals(" (6)", text(R.id.live_list_count));
        int previous = 0;
        for (int i = 0; i < live.channelAdapter.getCount(); i++) {
            int number = Integer.parseInt(live.channelAdapter.getChannel(i).getNumber());
            assertTrue(number > previous);
            previous = number;
        }
    }

    @Test
    public void infoKeyTouchAndTimeoutsShowAndHideOverlays() {
        open();
        assertTrue(live.infoLayout.isShown());
        // The banner hides itself within 5 s, and INFO on key-up toggles it.
        idleFor(5000);
        assertFalse(live.infoLayout.isShown());
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_INFO);
        assertTrue(live.infoLayout.isShown());
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_INFO);
        assertFalse(live.infoLayout.isShown());

        // Touches on the video toggle the list. After the third touch, 10 s pass and the list and
        // banner have both hidden.
        touch(live.videoView);
        assertTrue(live.listLayout.isShown());
        touch(live.videoView);
        assertFalse(live.listLayout.isShown());
        touch(live.videoView);
        idleFor(10000);
        assertFalse(live.listLayout.isShown());
        assertFalse(live.infoLayout.isShown());
    }

    @Test
    public void f4ShowsProviderInfo() {
        open();
        // The provider text starts with the login name, then carries the provider message string
        // and the account's message.
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F4);
        Dialog info = latestDialog();
        assertTrue(info.isShowing());
        assertEquals(live.getString(R.string.provider_info), ((TextView) info.findViewById(R.id.dialog_title_view)).getText().toString());
        String content = ((TextView) info.findViewById(R.id.dialog_content_view)).getText().toString();
        assertTrue(content, content.startsWith("Login Success"));
        assertTrue(content, content.contains(live.getString(R.string.provider_message)));
        assertTrue(content, content.contains("Subscription active until 2027-12-31"));
    }

    @Test
    public void backHidesOverlaysThenAsksToExit() {
        open();
        assertTrue(live.infoLayout.isShown());
        // The first back only hides the banner. The second opens the exit dialog, whose left
        // button finishes the activity and hides the video.
        live.onBackPressed();
        assertFalse(live.infoLayout.isShown());
        Dialog before = latestDialog();
        live.onBackPressed();
        Dialog exit = latestDialog();
        assertNotSame(before, exit);
        assertEquals(live.getString(R.string.exit_msg), ((TextView) exit.findViewById(R.id.dialog_content_view)).getText().toString());
        click(exit, R.id.dialog_left_btn);
        assertTrue(live.isFinishing());
        assertFalse(live.videoView.isShown());
    }

    @Test
    public void playerEventsShowErrorAndLoading() {
        open();
        View loading = live.findViewById(R.id.live_loading_layout);
        // The listener methods are called with a null player. Buffering end hides the loading
        // overlay, buffering start shows it, and an error shows a toast and hides it.
        live.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(View.GONE, loading.getVisibility());
        live.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(View.VISIBLE, loading.getVisibility());
        live.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(live.getString(R.string.video_error_can_not_play), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void logosLoadThroughGlideOrDecodeOrStayBlank() {
        open();
        // groups.get(1) is News. Its logo and the first channel's logo arrive from background
        // loads, hence the waits; the banner icon then holds a bitmap.
        ArrayList<PackageItem> groups = live.channelManager.getPackages().getPackages();
        PackageItem news = groups.get(1);
        waitFor(() -> news.getLogoBitmap() != null);
        ChannelItem first = live.channelAdapter.getChannel(0);
        waitFor(() -> first.getLogoBitmap() != null);
        assertTrue(live.channelIcon.getDrawable() instanceof BitmapDrawable);

        // Row 1's logo decodes to an 8 pixel wide bitmap. Row 2 has none, so its icon keeps a
        // non-bitmap drawable.
        ImageView decoded = live.channelAdapter.getView(1, null, live.channelListView).findViewById(R.id.live_channel_icon);
        assertEquals(8, ((BitmapDrawable) decoded.getDrawable()).getBitmap().getWidth());
        ImageView blank = live.channelAdapter.getView(2, null, live.channelListView).findViewById(R.id.live_channel_icon);
        assertFalse(blank.getDrawable() instanceof BitmapDrawable);

        // Group 2's icon is decoded the same way, also 8 pixels wide.
        live.showGroupIcon(groups.get(2));
        assertEquals(8, ((BitmapDrawable) live.groupIcon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void infoBannerShowsDateAndTime() {
        open();
        Calendar now = Calendar.getInstance();
        // The date uses dd MM yyyy, and the time uses the same 12/24 hour choice WDigitalClock
        // makes.
        assertEquals(DateFormat.format("dd MM yyyy", now).toString(), text(R.id.live_info_date));
        String format = DateFormat.is24HourFormat(live) ? "kk:mm" : "h:mm aa";
        assertEquals(DateFormat.format(format, now).toString(), text(R.id.live_info_time));
    }
}
