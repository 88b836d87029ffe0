/* Stand-in for Tencent location's TencentLocationRequest: how often to report. See TencentLocationManager. */
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    long interval = 10000;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
