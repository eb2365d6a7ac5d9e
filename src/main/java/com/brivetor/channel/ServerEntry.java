/*
 * Holds a portal server's id and base URL; PortalClient appends endpoint names such as act.php to
 * getUrl.
 */
package com.brivetor.channel;

public final class ServerEntry {

    private String serverId;
    private String url;


    public ServerEntry(String serverId, String name, String url) {
        this.serverId = serverId;
        this.url = url;
    }

    public final String getServerId() {
        return serverId;
    }

    public final String getUrl() {
        return url;
    }
}
