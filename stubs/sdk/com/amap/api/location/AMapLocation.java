// Stand-in for the AMap location SDK's AMapLocation: one fix as AMapLocationClient hands it out.
// Error code 0 means the fix is good.
package com.amap.api.location;

public class AMapLocation {

	private final int errorCode;
	private final String errorInfo;
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String cityCode;
	private final String address;

	AMapLocation(int errorCode, String errorInfo, double latitude,
			double longitude, String city, String cityCode, String address) {
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.cityCode = cityCode;
		this.address = address;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAddress() {
		return address;
	}
}
