/*
 * Runs the startup sequence: read the stored account state, split the portal's display flags into
 * AppConfig settings, show the live and VOD buttons, check the device and the network, then pick a
 * server and post message 0 to handler. MainActivity implements the listener interfaces of
 * AuthThread, StatusFetchThread and ProfileFetchThread. onAuthenticated, onComplete and onLoaded
 * read the result of accountTask, packageStatus and channelStatus, then either post numbered
 * messages (0 to 4) to handler or start LiveListActivity. onDestroy drops the shared PortalClient
 * and every pending message.
 */
package com.brivetor.lexus;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivetor.channel.DeviceInfo;
import com.brivetor.channel.DisplayInfo;
import com.brivetor.channel.ServerEntry;
import com.brivetor.lexus.callback.AuthListener;
import com.brivetor.lexus.callback.AuthThread;
import com.brivetor.lexus.callback.ProfileFetchThread;
import com.brivetor.lexus.callback.ProfileListener;
import com.brivetor.lexus.callback.StatusFetchThread;
import com.brivetor.lexus.callback.StatusListener;
import com.brivetor.lexus.dialog.InputDialog;
import com.brivetor.lexus.dialog.MessageDialog;
import com.brivetor.lexus.util.AccountStore;
import com.brivetor.manager.PortalClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements StatusListener, ProfileListener, AuthListener {

    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * onComplete and onLoaded act only when these are non-null and report result 0.
     */
    StatusFetchThread packageStatus;
    ProfileFetchThread channelStatus;
    PortalClient portal;
    String serverId;
    TextView progressInfo;
    InputDialog codeInput;
    SharedPreferences preferences;
    ConnectivityManager connectivityManager;
    RelativeLayout progressLayout;
    /**
     * loadServers appends to this list, so each retry after a network error adds the portal's
     * servers again.
     */
    private List<ServerEntry> serverList = new ArrayList<>();
    /**
     * Receives the message codes 0 to 4 posted by this activity; onDestroy removes all five.
     */
    MainHandler handler = new MainHandler(this);
    AuthThread accountTask;
    /**
     * Stays empty until the stored account or the code dialog fills it; startAuthentication sends
     * it as the login for mode 0x10.
     */
    String activationCode = "";
    String username = "";
    String password = "";
    private String externalPath;
    private ImageButton liveButton, vodButton;

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // The listener acts only on key down, so the matching key up does not finish the
            // activity a second time. Returning false also leaves the key to the dialog's own
            // handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        dialog.dismiss();
                        finish();
                        break;
                }
            }
            return false;
        }
    };

    DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            String code = codeInput.getInput();
            // An empty code keeps the user at the prompt with a toast. Otherwise the code is
            // stored first, because startAuthentication reads activationCode.
            if (code.isEmpty()) {
                Toast.makeText(MainActivity.this, getString(R.string.input_code), Toast.LENGTH_LONG).show();
                codeInput.requestInputFocus();
            } else {
                activationCode = code;
                startAuthentication(MainActivity.this);
                dialog.dismiss();
            }
        }
    };

    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Declining the code prompt closes the activity.
            dialog.dismiss();
            finish();
        }
    };

    static void startAuthentication(MainActivity activity) {
        // Message 4 is posted with obj true before the thread starts; onLoaded later posts 4 with
        // obj false.
        Message message = activity.handler.obtainMessage();
        message.what = 4;
        message.obj = true;
        activity.handler.sendMessage(message);
        activity.progressInfo.setText(activity.getString(R.string.get_account_data));
        try {
            // The login mode from AppConfig picks the credentials: 0 sends none, 0x10 the
            // activation code, and 0x20 username and password. With the fixed flags 272 the mode
            // is 0x10. Any other value leaves accountTask unchanged.
            switch (AppConfig.getLoginInfo()) {
                case 0:
                    activity.accountTask = new AuthThread(activity.portal, activity.serverId, null, null);
                    break;
                case 0x10:
                    activity.accountTask = new AuthThread(activity.portal, activity.serverId, activity.activationCode, null);
                    break;
                case 0x20:
                    activity.accountTask = new AuthThread(activity.portal, activity.serverId, activity.username, activity.password);
                    break;
                default:
                    break;
            }
            // The listener is set on the class, not on the instance, before start.
            AuthThread.setListener(activity);
            activity.accountTask.start();
        } catch (Exception e) {
            activity.accountTask.interrupt();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferences = AccountStore.getPreferences(this);
        // onAuthenticated sets this flag to true after a successful login and to false after a
        // failed 0x10 login, so the stored code is loaded only after an earlier success.
        boolean connected = preferences.getBoolean("pref_connect_server", false);
        // This is the directory where AccountStore reads and writes the saved account.
        externalPath = this.getExternalFilesDir(null).getPath();

        if (connected) {
            AccountStore account = AccountStore.load(externalPath);
            if (account != null)
                activationCode = account.getCode();
        }

        progressLayout = findViewById(R.id.progress_layout);
        progressInfo = findViewById(R.id.progress_info);
        progressInfo.setText(getString(R.string.now_loading));

        liveButton = findViewById(R.id.button_live);
        vodButton = findViewById(R.id.button_vod);
        findViewById(R.id.button_setting);

        // Uses the PortalClient held by AppConfig, which creates it on first use.
        portal = AppConfig.getPortal();
        DisplayInfo display = portal.createDisplayInfo();

        int displayInfo = display.getFlags();

        // The flag word is split by nibble. With flags 272 (0x110): 272 & 0xF = 0, 272 & 0xF0 =
        // 0x10 and 272 & 0xF00 = 0x100. So multiple is 0, the login mode is 0x10 and services is
        // 0x100.
        AppConfig.setMultipleInfo(displayInfo & 0xF);
        AppConfig.setLoginInfo(displayInfo & 0xF0);
        AppConfig.setServicesInfo(displayInfo & 0xF00);

        Log.d(TAG, "mServerMultipleInfo : " + AppConfig.getMultipleInfo() + ", mServerLoginInfo : " + AppConfig.getLoginInfo() + ", mServerServicesInfo : " + AppConfig.getServicesInfo());

        // Only these three service values change the buttons; any other value leaves both as the
        // layout defines them. With 0x100 only the live button is shown.
        switch (AppConfig.getServicesInfo()) {
            case 0x100:
                liveButton.setVisibility(View.VISIBLE);
                break;
            case 0x200:
                vodButton.setVisibility(View.VISIBLE);
                break;
            case 0x300:
                liveButton.setVisibility(View.VISIBLE);
                vodButton.setVisibility(View.VISIBLE);
                break;
        }

        // These reuse the 0xF and 0xF0 masks, so liveGroup equals multiple and liveList equals the
        // login mode.
        AppConfig.setLiveGroupInfo(displayInfo & 0xF);
        AppConfig.setLiveListInfo(displayInfo & 0xF0);

        Log.d(TAG, "mLiveGroupInfo : " + AppConfig.getLiveGroupInfo() + ", mLiveListInfo : " + AppConfig.getLiveListInfo());


        String brand = SystemProperties.get("ro.product.brand");
        String manufacturer = SystemProperties.get("ro.product.model");
        String model = SystemProperties.get("ro.product.basemodel");
        // A leading "0x" is removed so isSupportedDevice sees the bare id; for example,
        // "0x41234567" becomes "41234567".
        String systemId = SystemProperties.get("ro.build.loader.systemid").replaceFirst("^0x", "");
        String macAddress = AccountStore.getMacAddress();

        // Falls back to the eth0 property when AccountStore returns no address.
        if (macAddress == null || macAddress.length() == 0) {
            macAddress = SystemProperties.get("ro.eth0.mac");
        }

        String loaderVersion = SystemProperties.get("ro.build.loader.version");
        String displayResolution = SystemProperties.get("ro.build.version.revision");
        String securityType = SystemProperties.get("ro.build.dvbstack.area");
        String language = SystemProperties.get("ro.product.locale.language");
        DeviceInfo device = new DeviceInfo(brand, manufacturer, model, systemId, macAddress, loaderVersion, displayResolution, securityType, language);

        // isSupportedDevice also stores the DeviceInfo in PortalClient. login later reads its MAC
        // from there, so this call must come before authentication.
        boolean supported = portal.isSupportedDevice(device);

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // A supported device with a network loads the servers, and one without a network gets a
        // retry dialog. An unsupported device gets a message and the activity closes.
        if (supported) {
            if (activeNetwork != null)
                loadServers();
            else
                showNetworkError();
        } else {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setContent(getString(R.string.not_supported));
            Timer timer = new Timer();
            // Any key closes at once and cancels the timer, so the delayed finish does not run.
            messageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    timer.cancel();
                    finish();
                    dialog.dismiss();
                    return true;
                }

            });
            messageDialog.applySize(this, 0.45f, 0.3f);
            messageDialog.show();

            // With no key press, the dialog closes and the activity finishes after 10000 ms; this
            // task runs on the Timer's own thread.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    messageDialog.dismiss();
                    finish();
                }

            }, 10000);
        }

    }

    final void showNetworkError() {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setLeftButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK checks the network again. If there is still none, it opens a new error
                // dialog, so the user can retry any number of times.
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    loadServers();
                    dialog.dismiss();
                } else {
                    showNetworkError();
                    dialog.dismiss();
                }
            }

        });
        // The back key closes both the dialog and the activity through keyListener.
        messageDialog.setOnKeyListener(keyListener);
        messageDialog.setRightButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }

        });
        messageDialog.setContent(R.string.network_connect_err_msg);
        messageDialog.show();
    }

    final void loadServers() {
        // PortalClient.getServers also replaces its own servers list, which every later request
        // URL is built from, so this call must come before login.
        serverList.addAll(portal.getServers());

        // With multiple 0, as from flags 272, the first server is chosen without asking and
        // message 0 is posted; other values do nothing here. An empty list would throw.
        if (AppConfig.getMultipleInfo() == 0) {
            serverId = serverList.get(0).getServerId();
            handler.sendEmptyMessage(0);
        }
    }

    public void buttonPressed(View v) {
        int id = v.getId();
        // This preferences file is named after app_name and is separate from the AccountStore
        // preferences that hold pref_connect_server.
        SharedPreferences sp = getSharedPreferences(getString(R.string.app_name), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // Only the live button is handled; presses on other views fall through without effect.
        switch (id) {
            case R.id.button_live: // Live Channel Play button
                if (activeNetwork != null) {
                    // The list starts only when there is a network and the selected package has at
                    // least one channel. For the All id, getChannels merges and sorts every
                    // package on each call, and it is called twice here.
                    if (portal.getChannels(AppConfig.getSelectedPackageId()) != null) {
                        if (portal.getChannels(AppConfig.getSelectedPackageId()).getChannels().size() > 0) {
                            Intent intent = new Intent(this, LiveListActivity.class);
                            // commit writes synchronously before the list opens.
                            editor.putInt("pref_previous_button", R.id.button_live).commit();
                            startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public final void onAuthenticated() {
        if (accountTask != null) {
            // Result 0 counts as success. The account is then marked connected so the next
            // onCreate reloads the stored code, and the login result is saved with the credentials
            // of the current mode.
            if (accountTask.getResult() == 0) {
                preferences.edit().putBoolean("pref_connect_server", true).commit();

                switch (AppConfig.getLoginInfo()) {
                    case 0x10:
                        AccountStore.save(portal.getLoginResult(), externalPath, activationCode, null);
                        break;
                    case 0x20:
                        AccountStore.save(portal.getLoginResult(), externalPath, username, password);
                        break;
                    case 0:
                        AccountStore.save(portal.getLoginResult(), externalPath, null, null);
                }

                handler.sendEmptyMessage(1);
            } else {
                // On failure only mode 0x10 reacts: it clears pref_connect_server so the stored
                // code is not reused, then posts message 3 with arg1 1. Other modes post nothing.
                switch (AppConfig.getLoginInfo()) {
                    case 0x10:
                        preferences.edit().putBoolean("pref_connect_server", false).commit();
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.arg1 = 1;
                        handler.sendMessage(message);
                        break;
                }
            }
        }
    }

    @Override
    public final void onComplete() {
        // Message 2 is posted only when packageStatus exists and reported 0.
        if (packageStatus != null && packageStatus.getResult() == 0) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public final void onLoaded() {
        // Message 4 is posted with obj false before LiveListActivity is opened.
        if (channelStatus != null && channelStatus.getResult() == 0) {
            Message message = handler.obtainMessage();
            message.what = 4;
            message.obj = false;
            handler.sendMessage(message);
            Intent intent = new Intent(this, LiveListActivity.class);
            // With the live service alone, the list starts with the task cleared and as request 0,
            // and onActivityResult then finishes this activity. Otherwise this activity stays
            // below the list.
            if (AppConfig.getServicesInfo() == 0x100) { // Live service only
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityForResult(intent, 0);
            } else {
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 comes only from the live-only path in onLoaded, so any result for it closes
        // this activity.
        if (requestCode == 0) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // After this, the next getPortal builds a new PortalClient; the static channel cache
        // inside PortalClient is kept.
        AppConfig.releasePortal();
        // Every code this activity posts is removed, so none is handled after destroy.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        super.onDestroy();
    }

}
