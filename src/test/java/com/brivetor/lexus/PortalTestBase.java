/*
 * Shared set-up for tests that talk to the portal. Before each test a local HTTP server from
 * PortalStub starts and the JVM-wide http proxy properties point at it, so the app's plain http
 * requests land there whatever host they name; it is stopped afterwards. The helpers move the app
 * through the same steps a user would: create MainActivity, enter a code, open the live screen.
 * They run the main looper, which only advances when asked, and waitFor polls for background work
 * instead of sleeping a fixed time.
 */
package com.brivetor.lexus;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.brivetor.lexus.util.AccountStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import portal.PortalStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the portal stand-in and points the app at it; helpers that take the app through its own
 * start-up flow behind the device check.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {

    /**
     * The code the local portal accepts. Other codes are refused or, like 777777, lead to an empty
     * group.
     */
    static final String CODE = "123456";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private HttpServer portal;

    @Before
    public void startPortal() throws Exception {
        portal = PortalStub.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port the server actually bound is read back from getAddress().
        System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
        // Clears any portal AppConfig holds, so state from an earlier sign-in does not carry into
        // this test.
        AppConfig.releasePortal();
    }

    @After
    public void stopPortal() {
        portal.stop(0);
    }

    /** Creates MainActivity on the (unsupported) box and goes on from loadServers(). */
    MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.loadServers();
        // This lets the code dialog show before it is used.
        idle();
        return main;
    }

    /** Signs in with the code and waits until the live screen is started; returns its intent. */
    Intent signIn(MainActivity main, String code) {
        main.codeInput.setInputText(code);
        main.codeInput.findViewById(R.id.dialog_ok_btn).performClick();
        // peek leaves the intent queued while polling, and get then removes it, so a later signIn
        // only sees newer starts.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    ActivityController<LiveListActivity> openLive(Intent intent) {
        ActivityController<LiveListActivity> live = Robolectric.buildActivity(LiveListActivity.class, intent).setup();
        idle();
        return live;
    }

    /** Installs the box's launcher, whose preferences hold the parental PIN (null: none stored). */
    void installLauncher(Integer pin) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.siptv.launcher";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Each call gets a fresh data folder from the TemporaryFolder rule, deleted after the
        // test, so a stored PIN never outlives it.
        info.applicationInfo.dataDir = temp.newFolder().getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        if (pin != null) {
            AccountStore.getLauncherPreferences(RuntimeEnvironment.getApplication()).edit().putInt("pref_parental_pincode", pin).commit();
        }
    }

    static void idle() {
        // Runs the tasks that are due now without moving the clock; idleFor also advances the
        // clock so delayed tasks run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while background work (portal calls, Glide) finishes. */
    static void waitFor(BooleanSupplier condition) {
        // Tries at most 500 rounds of idle plus a 10 ms sleep, about 5 s of real time for threads
        // that need it. The final assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void press(Dialog dialog, int keyCode) {
        // Only the down event is sent, so handlers that act on key-up never see it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    static void click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        view.performClick();
    }
}
