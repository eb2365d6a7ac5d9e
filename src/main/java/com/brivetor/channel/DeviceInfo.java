/*
 * Carries the device identity PortalClient needs: isSupportedDevice checks systemId, and login
 * sends macAddress and its md5 as serial to the server.
 */
package com.brivetor.channel;

public final class DeviceInfo {

    private String macAddress;
    private String systemId;

    public DeviceInfo(String brand, String manufacturer, String model, String systemId, String macAddress, String version, String securityType, String displayResolution, String language) {
        this.systemId = systemId;
        this.macAddress = macAddress;
    }

    public final String getSystemId() {
        return systemId;
    }

    public final String getMacAddress() {
        return macAddress;
    }

}
