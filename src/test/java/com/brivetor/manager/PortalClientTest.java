/*
 * Uses PortalClient directly, first with the proxy port set to 1 so every request fails, then
 * pointed back at the local server. It checks that failures give fixed results and that the same
 * client recovers without being rebuilt.
 */
package com.brivetor.manager;

import com.brivetor.channel.ChannelList;
import com.brivetor.channel.DeviceInfo;
import com.brivetor.lexus.PortalTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PortalClientTest extends PortalTestBase {

    @Test
    public void unreachablePortalFailsSignInAndLeavesOnlyAllUntilItAnswers() {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        PortalClient portal = new PortalClient();
        // While the portal is unreachable, the device counts as unsupported, login returns 8 with
        // the name Login Fail, and packages come back with status 4 and a single entry.
        assertFalse(portal.isSupportedDevice(new DeviceInfo(null, null, null, "", "00:11:22:33:44:55", null, null, null, null)));
        portal.getServers();
        assertEquals(8, portal.login("123456"));
        assertEquals("Login Fail", portal.getLoginResult().getName());
        ChannelList packages = portal.getPackages();
        assertEquals(4, packages.getStatus());
        assertEquals(1, packages.getPackages().size());

        // With the port restored, the same client returns 4 groups. Channels of group 1 fail with
        // status 4 and then load 3 once the portal is reachable.
        System.setProperty("http.proxyPort", port);
        assertEquals(4, portal.getPackages().getPackages().size());
        System.setProperty("http.proxyPort", "1");
        assertEquals(4, portal.getChannels("1").getStatus());
        System.setProperty("http.proxyPort", port);
        assertEquals(3, portal.getChannels("1").getChannels().size());
    }
}
