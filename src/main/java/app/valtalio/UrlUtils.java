/*
 * String helpers for the sender's urls and exceptions.
 */
package app.valtalio;

import java.net.URL;

final class UrlUtils {
    /** Trims the url and adds "http://" when it has no scheme. */
    static String normalize(String url) {
        String u = url == null ? "" : url.trim();
        return u.contains("://") ? u : "http://" + u;
    }

    /** The host of a url, or null when it is malformed. */
    static String getHost(String url) {
        try {
            return new URL(normalize(url)).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gives the class name and message, for example "java.io.IOException: timed out"; a null
     * message prints as "null".
     */
    static String exceptionString(Exception e) {
        return e.getClass().getName() + ": " + e.getMessage();
    }
}
