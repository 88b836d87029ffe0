/*
 * Resolves host names through InetAddress and keeps the result per host name for five minutes.
 * resolve is synchronized, so one slow lookup holds up callers asking for other hosts.
 */
package app.valtalio;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A host resolver that keeps each host's addresses for TTL_MS, so a later request can go to an
 * address directly (with the host name in the Host header).
 */
public final class DnsCache implements HostResolver {

    /** A host's addresses: the first one, and each as an access point without a port. */
    public static final class DnsRecord {
        public String ip;
        public List<HostPort> hostPorts = new ArrayList<HostPort>();
        long time;
    }

    /**
     * 5 * 60 * 1000 = 300000 ms: a record made at time t is served until t + 299999 and is looked
     * up again from t + 300000.
     */
    private static final long TTL_MS = 5 * 60 * 1000;

    private final Map<String, DnsRecord> records = new HashMap<String, DnsRecord>();
    private final SamplingConfig samplingConfig = new SamplingConfig();

    @Override
    public SamplingConfig getSamplingConfig() {
        return samplingConfig;
    }

    @Override
    public synchronized DnsRecord resolve(String host) {
        DnsRecord record = records.get(host);
        if (record != null && System.currentTimeMillis() - record.time < TTL_MS) {
            return record;
        }
        try {
            record = new DnsRecord();
            // getAllByName either returns at least one address or throws, so get(0) below always
            // finds one; any failure lands in the catch.
            for (InetAddress address : InetAddress.getAllByName(host)) {
                record.hostPorts.add(new HostPort(address.getHostAddress(), -1));
            }
            record.ip = record.hostPorts.get(0).host;
            record.time = System.currentTimeMillis();
            records.put(host, record);
            return record;
        } catch (Exception e) {
            return null;
        }
    }
}
