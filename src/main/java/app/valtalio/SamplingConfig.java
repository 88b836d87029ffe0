/*
 * Plain holder of report sampling rates; with no entries and defaultRate 100, every report is
 * kept.
 */
package app.valtalio;

import java.util.HashMap;
import java.util.Map;

/** Percent of access reports kept, per result code; codes without an entry use defaultRate. */
public final class SamplingConfig {
    public Map<Integer, Byte> sampleRates = new HashMap<Integer, Byte>();
    public int defaultRate = 100;
}
