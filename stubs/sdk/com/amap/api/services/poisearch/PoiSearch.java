// Stand-in for the AMap search SDK's PoiSearch: a small working replacement that searches a small
// POI data file instead of the AMap service.
//
// The data file: stubs/sdk/poi.tsv, read relative to the working directory (the project root), or
// the file that the system property amap.poi.file names. One place a line, tab-separated:
// name, type, lat, lon, city, cityCode, province, adName, address; lines starting with # are
// comments. It is read again on every search.
//
// A search keeps the places whose name or type contains the keyword and whose type contains the
// category (an empty keyword or category keeps all). With a bound (setBound) it keeps those within
// the bound's radius of its centre, nearest first; without one, those of the query's city (city
// name or city code; empty keeps all), in file order. Then it gives the page that the query's page
// size and page number (from 0) pick. searchPOIAsyn() hands the result to the listener on the main
// looper with rCode 0; if the data file cannot be read it hands null with rCode 30 (the stand-in's
// own code, which the app reports as an unknown error).
package com.amap.api.services.poisearch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiSearch {

	private static final int CODE_DATA_UNREADABLE = 30;

	private Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final Query q = query;
		final SearchBound b = bound;
		final OnPoiSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				PoiResult result;
				try {
					result = search(q, b);
				} catch (Exception e) {
					System.err.println("PoiSearch stand-in: " + e);
					if (l != null) {
						l.onPoiSearched(null, CODE_DATA_UNREADABLE);
					}
					return;
				}
				if (l != null) {
					l.onPoiSearched(result, 0);
				}
			}
		});
	}

	private static PoiResult search(Query q, SearchBound b) throws Exception {
		List<Place> found = new ArrayList<Place>();
		for (Place p : readPlaces()) {
			if (!isEmpty(q.keyword) && !p.name.contains(q.keyword)
					&& !p.type.contains(q.keyword)) {
				continue;
			}
			if (!isEmpty(q.ctgr) && !p.type.contains(q.ctgr)) {
				continue;
			}
			if (b != null) {
				p.distance = AMapUtils.calculateLineDistance(new LatLng(
						b.center.getLatitude(), b.center.getLongitude()),
						new LatLng(p.lat, p.lon));
				if (p.distance > b.radius) {
					continue;
				}
			} else if (!isEmpty(q.city) && !q.city.equals(p.city)
					&& !q.city.equals(p.cityCode)) {
				continue;
			}
			found.add(p);
		}
		if (b != null) {
			Collections.sort(found, new Comparator<Place>() {
				@Override
				public int compare(Place x, Place y) {
					return Float.compare(x.distance, y.distance);
				}
			});
		}
		List<PoiItem> page = new ArrayList<PoiItem>();
		int from = q.pageNum * q.pageSize;
		for (int i = Math.max(from, 0); i < found.size() && i < from + q.pageSize; i++) {
			Place p = found.get(i);
			page.add(new PoiItem(p.name, new LatLonPoint(p.lat, p.lon), p.address,
					p.city, p.province, p.adName));
		}
		return new PoiResult(q, page);
	}

	private static List<Place> readPlaces() throws Exception {
		File file = new File(System.getProperty("amap.poi.file", "stubs/sdk/poi.tsv"));
		List<Place> places = new ArrayList<Place>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				new FileInputStream(file), "UTF-8"))) {
			String line;
			while ((line = r.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t", -1);
				if (f.length < 9) {
					throw new IllegalArgumentException(file + ": 9 columns expected: " + line);
				}
				Place p = new Place();
				p.name = f[0].trim();
				p.type = f[1].trim();
				p.lat = Double.parseDouble(f[2].trim());
				p.lon = Double.parseDouble(f[3].trim());
				p.city = f[4].trim();
				p.cityCode = f[5].trim();
				p.province = f[6].trim();
				p.adName = f[7].trim();
				p.address = f[8].trim();
				places.add(p);
			}
		}
		return places;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static class Place {
		String name;
		String type;
		double lat;
		double lon;
		String city;
		String cityCode;
		String province;
		String adName;
		String address;
		float distance;
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);
	}

	public static class Query {

		private final String keyword;
		private final String ctgr;
		private final String city;
		private int pageSize = 20;
		private int pageNum = 0;

		public Query(String keyword, String ctgr, String city) {
			this.keyword = keyword;
			this.ctgr = ctgr;
			this.city = city;
		}

		public void setPageSize(int size) {
			pageSize = size;
		}

		public void setPageNum(int num) {
			pageNum = num;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof Query)) {
				return false;
			}
			Query other = (Query) o;
			return Objects.equals(keyword, other.keyword)
					&& Objects.equals(ctgr, other.ctgr)
					&& Objects.equals(city, other.city)
					&& pageSize == other.pageSize && pageNum == other.pageNum;
		}

		@Override
		public int hashCode() {
			return Objects.hash(keyword, ctgr, city, pageSize, pageNum);
		}
	}

	public static class SearchBound {

		private final LatLonPoint center;
		private final int radius;

		public SearchBound(LatLonPoint center, int radius) {
			this.center = center;
			this.radius = radius;
		}
	}
}
