// Stand-in for the AMap location SDK's AMapLocationClientOption. The stand-in client always gives
// one fix from its setting; of these options it reads only needAddress, the others are only kept.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Hight_Accuracy
	}

	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	private boolean needAddress = true;
	private boolean onceLocation = false;
	private boolean wifiActiveScan = true;
	private boolean mockEnable = false;
	private long interval = 2000;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		locationMode = mode;
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean need) {
		needAddress = need;
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean once) {
		onceLocation = once;
		return this;
	}

	boolean needAddress() {
		return needAddress;
	}

	public void setWifiActiveScan(boolean scan) {
		wifiActiveScan = scan;
	}

	public AMapLocationClientOption setMockEnable(boolean enable) {
		mockEnable = enable;
		return this;
	}

	public AMapLocationClientOption setInterval(long millis) {
		interval = millis;
		return this;
	}
}
