/*
 * Probes a host with one TCP connect to port 80.
 */
package app.valtalio;

import java.net.InetSocketAddress;
import java.net.Socket;

/** Tells a failure of one server from a failure of the whole network. */
final class HostChecker {
    private static final int TIMEOUT_MS = 3000;

    /** Whether a TCP connection to the host's port 80 can be made. */
    static boolean isHostReachable(String host) {
        Socket socket = new Socket();
        try {
            // This blocks for up to TIMEOUT_MS plus any name lookup. Refused, unreachable, unknown
            // host and timeout all give false.
            socket.connect(new InetSocketAddress(host, 80), TIMEOUT_MS);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }
}
