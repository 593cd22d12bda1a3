// Stand-in for the AMap search SDK's PoiItem: one place from the stand-in PoiSearch's data file.
// toString() gives the title (the app uses it as the place's name).
package com.amap.api.services.core;

public class PoiItem {

	private final String title;
	private final LatLonPoint latLonPoint;
	private final String snippet;
	private final String cityName;
	private final String provinceName;
	private final String adName;

	public PoiItem(String title, LatLonPoint latLonPoint, String snippet,
			String cityName, String provinceName, String adName) {
		this.title = title;
		this.latLonPoint = latLonPoint;
		this.snippet = snippet;
		this.cityName = cityName;
		this.provinceName = provinceName;
		this.adName = adName;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getCityName() {
		return cityName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getAdName() {
		return adName;
	}

	@Override
	public String toString() {
		return title;
	}
}
