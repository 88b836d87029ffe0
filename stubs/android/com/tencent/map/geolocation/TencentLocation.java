/* Stand-in for Tencent location's TencentLocation (a fix); called members only. See TencentLocationManager. */
package com.tencent.map.geolocation;

public interface TencentLocation {

    int ERROR_OK = 0;
    /** No fix available (the stand-in's only error). */
    int ERROR_UNKNOWN = 404;

    double getLatitude();

    double getLongitude();
}
