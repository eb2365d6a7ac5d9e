/*
 * Sends requests to the portal server and caches the results for MainActivity. The calls must
 * follow setup order: isSupportedDevice stores the DeviceInfo, getServers fills servers, login
 * sets login, mac and serial, then getPackages runs, and only after that getChannels. Every
 * request URL is built from servers.get(0) and those three fields. Channel lists are cached per
 * package id in a static map shared by all instances, so they outlive AppConfig.releasePortal; the
 * package list is cached per instance.
 */
package com.brivetor.manager;

import android.util.Log;

import com.brivetor.channel.ChannelItem;
import com.brivetor.channel.ChannelList;
import com.brivetor.channel.DeviceInfo;
import com.brivetor.channel.DisplayInfo;
import com.brivetor.channel.LoginResult;
import com.brivetor.channel.PackageItem;
import com.brivetor.channel.ServerEntry;
import com.brivetor.lexus.util.AccountStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortalClient {

    /**
     * A null value means the package has not been fetched, and getChannels then calls
     * fetchChannels for it.
     */
    private static HashMap<String, ChannelList> channelCache = new HashMap<>();
    private final String tag = PortalClient.class.getSimpleName();
    private List<ServerEntry> servers;
    private LoginResult loginResult;
    private ChannelList packageList;
    private DisplayInfo displayInfo;
    private DeviceInfo deviceInfo;
    private int channelCounter = 1;
    private String mac;
    private String login;
    private String serial;

    public final DisplayInfo createDisplayInfo() {
        // Each call replaces the stored displayInfo with a new object.
        displayInfo = new DisplayInfo(272, 0, -1, -1);
        return displayInfo;
    }

    public final boolean isSupportedDevice(DeviceInfo device) {
        deviceInfo = device;
        String systemID = deviceInfo.getSystemId();
        // For example, "41234567" passes (eight characters, leading 4), while "4123" and
        // "51234567" fail. A null systemId throws.
        return systemID.length() == "4xxxxxxx".length() && systemID.startsWith("4");
    }

    public final List<ServerEntry> getServers() {
        ServerEntry server1 = new ServerEntry("0", "Lexus", "http://iptv-portal.example/");
        servers = new ArrayList<>();
        servers.add(server1);
        return servers;
    }

    public final int login(String loginCode) {
        // 0: success, 8: login failed, 9: no authentication entry
        int result = 9;
        // getPackages and fetchChannels reuse these three fields, so login must run first. serial
        // is the md5 of the MAC.
        login = loginCode;
        mac = deviceInfo.getMacAddress();
        serial = AccountStore.md5(mac);
        Log.d(tag, "STB Mac Info : " + mac);

        // Every value passes through encode, so a null loginCode is sent as the text "null". The
        // query begins with "?&".
        String apiUrl = servers.get(0).getUrl() + "act.php?" + "&login=" + encode(login) + "&uid=" + encode(mac) + "&serial=" + encode(serial) + "&model=" + "Lexus";
        String status = "";
        String message = "";

        JSONObject response = AccountStore.fetchJson(apiUrl);

        try {
            // When several entries come back, the loop overwrites status and result each time, so
            // the last entry decides. An empty array leaves result at 9 and status empty.
            JSONArray authentication = response.getJSONArray("authentification");
            for (int j = 0; j < authentication.length(); j++) {
                JSONObject auth = authentication.getJSONObject(j);
                status = auth.getString("status");
                message = auth.getString("msg");
                // The status match ignores case; any other value gives 8.
                if (status.equalsIgnoreCase("001")) {
                    result = 0;
                    status = "Login Success";
                } else {
                    result = 8;
                    status = "Login Fail";
                }
            }

        } catch (Exception e) {
            // Any exception while reading the response, such as a missing array or key, gives 8,
            // while message keeps whatever the last completed entry set.
            result = 8;
            status = "Login Fail";
        }


        // loginResult is replaced on every call, success or not; MainActivity saves it through
        // AccountStore.
        loginResult = new LoginResult(status, null, message);
        return result;
    }

    public final LoginResult getLoginResult() {
        return loginResult;
    }

    public final ChannelList getPackages() {
        // The last list is reused only when its status was 0; after a failure every call sends the
        // request again.
        if (packageList == null || packageList.getStatus() != 0) {
            // 0: success, 4: request or parse error
            int result;
            String apiUrl = servers.get(0).getUrl() + "pack.php?" + "&login=" + encode(login) + "&uid=" + encode(mac) + "&serial=" + encode(serial) + "&model=" + "Lexus";
            ArrayList<PackageItem> packages = new ArrayList<>();
            // The All entry always comes first, even when the request fails, so a failed list
            // still holds one package.
            PackageItem item = new PackageItem(false, "0x00FFFFFF", "All", null);
            // Putting null for each id clears any cached channel list for that package, so
            // channels are fetched again after the packages are refreshed.
            channelCache.put(item.getPackageId(), null);
            packages.add(item);

            JSONObject response = AccountStore.fetchJson(apiUrl);

            try {
                JSONArray packs = response.getJSONArray("packages");
                for (int j = 0; j < packs.length(); j++) {
                    JSONObject pack = packs.getJSONObject(j);
                    String id = pack.getString("id");
                    String name = pack.getString("name");
                    String logo = pack.getString("logo");

                    PackageItem packageItem = new PackageItem(false, id, name, logo);
                    channelCache.put(id, null);
                    packages.add(packageItem);

                }
                result = 0;
            } catch (Exception e) {
                result = 4;
            }
            // The status is 0 only if the whole array parsed. A bad entry midway gives 4 but keeps
            // the packages added before it.
            packageList = new ChannelList(0, result, packages, null, null, null, null);
        }
        return packageList;
    }

    public final ChannelList getChannels(String packageID) {
        ChannelList channels;
        // The All id merges the channels of every package. It needs getPackages to have run,
        // because packageList is read directly.
        if (packageID.equalsIgnoreCase("0x00FFFFFF")) {
            ArrayList<PackageItem> packages = packageList.getPackages();
            ArrayList<ChannelItem> items = new ArrayList<>();
            // The All entry itself is in packageList, so its id is looked up and fetched like any
            // other package.
            for (int i = 0; i < packages.size(); ++i) {
                PackageItem item = packages.get(i);
                if (channelCache.get(item.getPackageId()) != null) {
                    items.addAll(channelCache.get(item.getPackageId()).getChannels());
                } else {
                    // A failed fetch adds only the channels parsed before the error and is not
                    // cached, so the next call tries again.
                    items.addAll(fetchChannels(item.getPackageId()).getChannels());
                }
            }

            // The merged list is built fresh on every call and never cached; sorting by number
            // restores the order in which channels were first numbered.
            Collections.sort(items, new ChannelComparator());

            channels = new ChannelList(0, 0, null, items, null, null, null);
        } else if (channelCache.get(packageID) != null) {
            // The cached list is returned as it is, so the caller shares it with the cache.
            channels = channelCache.get(packageID);
        } else {
            channels = fetchChannels(packageID);
        }
        return channels;
    }


    private ChannelList fetchChannels(String packageID) {
        // 0: success, 4: request or parse error
        int result;
        String apiUrl = servers.get(0).getUrl() + "channels.php?" + "&login=" + encode(login) + "&pack_id=" + encode(packageID) + "&uid=" + encode(mac) + "&serial=" + encode(serial) + "&model=" + "Lexus";
        ArrayList<ChannelItem> items = new ArrayList<>();

        JSONObject response = AccountStore.fetchJson(apiUrl);

        try {
            JSONArray channels = response.getJSONArray("channels");
            for (int j = 0; j < channels.length(); j++) {
                JSONObject channel = channels.getJSONObject(j);
                boolean selected = true;
                boolean locked = false;
                boolean enabled = true;

                // channelCounter belongs to this instance and only grows, so numbers are unique
                // across all packages it fetches. For example, a first package with 3 channels
                // gets 1, 2 and 3, and the next package starts at 4. Fetching a package again
                // assigns new numbers.
                String id = String.valueOf(channelCounter);
                String number = id;
                // The server's ch value is stored as the channel id, not as the number.
                String ch = channel.getString("ch");
                String name = channel.getString("name");
                String logo = channel.getString("logo");
                ChannelItem item = new ChannelItem(selected, locked, enabled, packageID, number, id, name, ch, logo, false);

                items.add(item);
                channelCounter++;
            }
            result = 0;
        } catch (Exception e) {
            result = 4;
        }

        // The numbers are already ascending here, so the sort keeps fetch order.
        Collections.sort(items, new ChannelComparator());
        ChannelList channelList = new ChannelList(0, result, null, items, null, null, null);
        // Only a fully parsed list is cached; a failed result is returned but leaves the cache
        // entry unchanged.
        if (result == 0) {
            channelCache.put(packageID, channelList);
        }
        return channelList;
    }

    private static String encode(String value) {
        try {
            // String.valueOf turns null into "null" before encoding. UTF-8 is always supported, so
            // the catch exists only for the checked exception.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
