/*
 * Covers the start-up screen: the unsupported-device notice, the network error dialog's retry and
 * exit buttons, the access-code dialog, sign-in against the local portal and the account file it
 * writes, and the hand-off to the live screen with the chosen group. Tests that need a signed-in
 * state go through PortalTestBase's startMain and signIn.
 */
package com.brivetor.lexus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.TextView;

import com.brivetor.channel.LoginResult;
import com.brivetor.channel.PackageItem;
import com.brivetor.lexus.util.AccountStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends PortalTestBase {

    @Test
    public void unsupportedBoxShowsMessageAndCloses() {
        // A plain setup stops at the device check, so the not-supported dialog appears, and ENTER
        // on it finishes the activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Dialog dialog = latestDialog();
        assertEquals(main.getString(R.string.not_supported), ((TextView) dialog.findViewById(R.id.dialog_content_view)).getText().toString());
        press(dialog, KeyEvent.KEYCODE_ENTER);
        assertTrue(main.isFinishing());
    }

    @Test
    public void networkErrorRetriesOnOkAndExitsOnCancel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored later. Setting it to null is what makes
        // retry treat the box as offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.showNetworkError();
        Dialog offline = latestDialog();
        assertEquals(main.getString(R.string.network_connect_err_msg), ((TextView) offline.findViewById(R.id.dialog_content_view)).getText().toString());
        // Retry while still offline raises a new error dialog instead of going on. Once the
        // network is back, retry leads to the code dialog.
        click(offline, R.id.dialog_left_btn);
        Dialog again = latestDialog();
        assertNotSame(offline, again);
        assertEquals(main.getString(R.string.network_connect_err_msg), ((TextView) again.findViewById(R.id.dialog_content_view)).getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        click(again, R.id.dialog_left_btn);
        idle();
        assertTrue(main.codeInput.isShowing());
        assertFalse(main.isFinishing());

        main.showNetworkError();
        // The right button exits instead.
        click(latestDialog(), R.id.dialog_right_btn);
        assertTrue(main.isFinishing());
    }

    @Test
    public void codeDialogRefusesEmptyCodeAndPrefillsSavedOne() throws Exception {
        MainActivity main = startMain();
        assertTrue(main.codeInput.isShowing());
        // OK with an empty field only shows a toast and keeps the dialog open, while BACK on the
        // dialog finishes the activity.
        main.codeInput.findViewById(R.id.dialog_ok_btn).performClick();
        assertEquals(main.getString(R.string.input_code), ShadowToast.getTextOfLatestToast());
        assertTrue(main.codeInput.isShowing());
        press(main.codeInput, KeyEvent.KEYCODE_BACK);
        assertTrue(main.isFinishing());

        // A saved account together with pref_connect_server set to true makes the next start
        // prefill the saved code. Cancel then finishes.
        AccountStore.save(new LoginResult("Login Success", null, "hello"), main.getExternalFilesDir(null).getPath(), "654321", null);
        AccountStore.getPreferences(main).edit().putBoolean("pref_connect_server", true).commit();
        MainActivity next = startMain();
        assertEquals("654321", next.codeInput.getInput());
        next.codeInput.findViewById(R.id.dialog_cancel_btn).performClick();
        assertTrue(next.isFinishing());
    }

    @Test
    public void signInSavesAccountAndWrongCodeAsksAgain() throws Exception {
        MainActivity main = startMain();
        // The portal rejects this code. The toast only comes after the background call, so the
        // test waits for it. The dialog stays open with the check-code hint, and the connect flag
        // is stored as false; reading it with a default of true proves it was written.
        main.codeInput.setInputText("000000");
        main.codeInput.findViewById(R.id.dialog_ok_btn).performClick();
        waitFor(() -> main.getString(R.string.wrong_code).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.codeInput.isShowing());
        assertEquals(main.getString(R.string.check_code), ((TextView) main.codeInput.findViewById(R.id.dialog_tab_description)).getText().toString());
        assertFalse(AccountStore.getPreferences(main).getBoolean("pref_connect_server", true));

        // A good code sets the flag and writes account.txt with CODE first, NAME inside and
        // MESSAGE last, and AccountStore.load reads the code back.
        signIn(main, CODE);
        assertTrue(AccountStore.getPreferences(main).getBoolean("pref_connect_server", false));
        String account = new String(Files.readAllBytes(new File(main.getExternalFilesDir(null), "account.txt").toPath()));
        assertTrue(account, account.startsWith("CODE:" + CODE));
        assertTrue(account, account.contains("NAME:Login Success"));
        assertTrue(account, account.endsWith("MESSAGE:Subscription active until 2027-12-31"));
        assertEquals(CODE, AccountStore.load(main.getExternalFilesDir(null).getPath()).getCode());
    }

    @Test
    public void loadsPackagesAndOpensLiveScreenOnChosenGroup() {
        MainActivity main = startMain();
        // After sign-in the packages are All plus 3 groups, group 1 is selected by default, and
        // its 3 channels are loaded.
        Intent live = signIn(main, CODE);
        assertEquals(LiveListActivity.class.getName(), live.getComponent().getClassName());
        ArrayList<PackageItem> packages = AppConfig.getPortal().getPackages().getPackages();
        assertEquals("All", packages.get(0).getName());
        assertEquals(4, packages.size());
        assertEquals("1", AppConfig.getSelectedPackageId());
        assertEquals(3, main.channelStatus.getProfile().getChannels().size());

        // Releasing the portal makes the next sign-in read the stored group 2 and select it.
        AccountStore.getPreferences(main).edit().putString("pref_live_last_group", "2").commit();
        AppConfig.releasePortal();
        signIn(startMain(), CODE);
        assertEquals("2", AppConfig.getSelectedPackageId());
    }

    @Test
    public void liveButtonOpensLiveScreen() {
        MainActivity main = startMain();
        signIn(main, CODE);
        main.findViewById(R.id.button_live).performClick();
        assertEquals(LiveListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
