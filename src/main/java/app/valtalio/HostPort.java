/*
 * Immutable pair whose toString gives the text form of an access point.
 */
package app.valtalio;

/**
 * An access point: a host (name or IP) and a port; port -1 means none, so the default port of the
 * scheme is used.
 */
public final class HostPort {
    public final String host;
    public final int port;

    public HostPort(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        // For example, ("h", -1) gives "h" and ("h", 8080) gives "h:8080".
        return port == -1 ? host : host + ":" + port;
    }
}
