// Stand-in for the AMap location SDK's AMapLocationClient. A device, so a plain stand-in: the
// position comes from a setting, not from a GPS.
//
// The setting: a static position (lat, lon, city, cityCode, address). It starts from the
// properties file stubs/sdk/amap-location.properties, read relative to the working directory
// (keys lat, lon, city, cityCode, address), or from the file that the system property
// amap.location.file names. A run or a test may set it with setPosition(...) before the screen
// starts locating. With no file and no setPosition the fix carries error code 1.
//
// startLocation() hands one fix to the listener on the main looper (the app's listeners touch the
// UI); stopLocation() and onDestroy() drop a fix not yet handed over.
package com.amap.api.location;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	private static boolean positionSet;
	private static double latitude;
	private static double longitude;
	private static String city;
	private static String cityCode;
	private static String address;
	private static String positionError;

	static {
		loadPositionFile();
	}

	/** Sets the position that every later fix reports. */
	public static synchronized void setPosition(double lat, double lon,
			String cityName, String code, String addr) {
		latitude = lat;
		longitude = lon;
		city = cityName;
		cityCode = code;
		address = addr;
		positionSet = true;
		positionError = null;
	}

	/** Goes back to the position in the properties file. */
	public static synchronized void resetPosition() {
		positionSet = false;
		loadPositionFile();
	}

	private static synchronized void loadPositionFile() {
		String path = System.getProperty("amap.location.file",
				"stubs/sdk/amap-location.properties");
		File file = new File(path);
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
			p.load(r);
			setPosition(Double.parseDouble(p.getProperty("lat").trim()),
					Double.parseDouble(p.getProperty("lon").trim()),
					p.getProperty("city", ""), p.getProperty("cityCode", ""),
					p.getProperty("address", ""));
		} catch (Exception e) {
			positionSet = false;
			positionError = "定位设置不可用: " + file.getAbsolutePath() + " (" + e + ")";
		}
	}

	private static synchronized AMapLocation currentFix(boolean needAddress) {
		if (!positionSet) {
			return new AMapLocation(1, positionError, 0, 0, "", "", "");
		}
		if (!needAddress) {
			return new AMapLocation(0, "success", latitude, longitude, "", "", "");
		}
		return new AMapLocation(0, "success", latitude, longitude, city,
				cityCode, address);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private Runnable pending;

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener l) {
		listener = l;
	}

	public void setLocationOption(AMapLocationClientOption o) {
		option = o;
	}

	public void startLocation() {
		stopLocation();
		final AMapLocation fix = currentFix(option.needAddress());
		pending = new Runnable() {
			@Override
			public void run() {
				pending = null;
				if (listener != null) {
					listener.onLocationChanged(fix);
				}
			}
		};
		handler.post(pending);
	}

	public void stopLocation() {
		if (pending != null) {
			handler.removeCallbacks(pending);
			pending = null;
		}
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}
