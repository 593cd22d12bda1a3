package com.m3.activity.fix;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.constant.AppConstant;

import java.util.List;

/**
 * Stands in for the map view: a map is a renderer, so this plain screen shows the order's place as
 * text (纬度/经度) and, when a POI search within 500 m of the point finds a place, the nearest
 * place's name. 查看订单位置：extras lat、lon（double）。
 */
public class CheckMap extends BaseActivity implements PoiSearch.OnPoiSearchListener {
	/** 附近地点的搜索半径（米） */
	private static final int RADIUS = 500;
	private TextView tv_place;
	private PoiSearch.Query query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkmap);
		AppConstant.s_context = this;
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lon = getIntent().getDoubleExtra("lon", 0);
		Button back = (Button) findViewById(R.id.checkmap_back);
		TextView tv_lat = (TextView) findViewById(R.id.tv_checkmap_lat);
		TextView tv_lon = (TextView) findViewById(R.id.tv_checkmap_lon);
		tv_place = (TextView) findViewById(R.id.tv_checkmap_place);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_lat.setText("纬度：" + lat);
		tv_lon.setText("经度：" + lon);
		// 订单没有坐标时两者都是0
		if (lat == 0 && lon == 0) {
			tv_place.setText("暂无位置信息");
			return;
		}
		query = new PoiSearch.Query("", "", "");
		query.setPageSize(1);// 只要最近的一个
		query.setPageNum(0);
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lon),
				RADIUS));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (rCode == 0 && result != null && result.getQuery() != null
				&& result.getQuery().equals(query)) {
			List<PoiItem> poiItems = result.getPois();
			if (poiItems != null && poiItems.size() > 0) {
				tv_place.setText("附近：" + poiItems.get(0).toString());
			}
		}
	}
}
