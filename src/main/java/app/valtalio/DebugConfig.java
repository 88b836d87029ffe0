/*
 * Hands out one process-wide HostResolver, a DnsCache made on the first call that has a context.
 */
package app.valtalio;

import android.content.Context;

/** Debug switch of the access reports, and the shared host resolver. */
public final class DebugConfig {
    /** marks reports as sent from a debug build */
    public static boolean isDebug = false;

    private static HostResolver resolver;

    /** The resolver shared by all senders; needs the application context (see AppInfo.context). */
    public static synchronized HostResolver createResolver(Context context, String appId, String deviceId,
            String channel) throws ResolveException {
        // This is checked on every call, even once the resolver exists, so a null context always
        // fails.
        if (context == null) {
            throw new ResolveException("no context: set AppInfo.context first");
        }
        if (resolver == null) {
            resolver = new DnsCache();
        }
        return resolver;
    }
}
