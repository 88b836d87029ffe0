/*
 * Checked exception thrown by DebugConfig.createResolver when no context is set.
 */
package app.valtalio;

/** No host resolver could be made. */
public class ResolveException extends Exception {
    public ResolveException(String message) {
        super(message);
    }
}
