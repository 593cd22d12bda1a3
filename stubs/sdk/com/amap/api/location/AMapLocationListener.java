// Stand-in for the AMap location SDK's AMapLocationListener (the device's position comes from a
// setting, see AMapLocationClient).
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation amapLocation);
}
