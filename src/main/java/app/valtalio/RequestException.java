/*
 * Checked exception that carries only a message.
 */
package app.valtalio;

/** A request that cannot be built, e.g. from a malformed url. */
public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}
