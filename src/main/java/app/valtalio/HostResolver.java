/*
 * Contract that DnsCache fulfils; DebugConfig.createResolver hands out the shared instance.
 */
package app.valtalio;

/** Gives the cached addresses of a host and the sampling rates of access reports. */
public interface HostResolver {
    SamplingConfig getSamplingConfig();

    /** the host's addresses, or null when it cannot be resolved */
    DnsCache.DnsRecord resolve(String host);
}
