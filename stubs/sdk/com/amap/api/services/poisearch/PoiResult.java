// Stand-in for the AMap search SDK's PoiResult: one page of the stand-in PoiSearch's answer.
package com.amap.api.services.poisearch;

import java.util.List;

import com.amap.api.services.core.PoiItem;

public class PoiResult {

	private final PoiSearch.Query query;
	private final List<PoiItem> pois;

	PoiResult(PoiSearch.Query query, List<PoiItem> pois) {
		this.query = query;
		this.pois = pois;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	public List<PoiItem> getPois() {
		return pois;
	}
}
