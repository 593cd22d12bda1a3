/*
 * Picks an address for a new order using AMap place search. onCreate starts a single high-accuracy
 * location fix, and onLocationChanged stores the coordinates and city code and then searches
 * nearby within 1000 m. The search button runs a keyword search. With an empty box after a fix, it
 * repeats the nearby search instead. onPoiSearched handles both kinds of search: it ignores
 * replies to an older query, retries an empty 1000 m result at 5000 m, and otherwise rebuilds the
 * list. A tapped row is written into NewOrder's static fields and label, and then the screen
 * closes.
 */
package com.m3.activity.fix;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.baseadapter.PoiAdapter;
import com.m3.constant.AppConstant;
import com.m3.pojo.Poi;
import com.m3.tools.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择预约地址：定位一次后搜索周边地点，也可按关键字搜索。点中的地点通过NewOrder的静态变量
 * （zname、address、tv_address）交回，然后关闭。
 */
public class Chooseaddress extends BaseActivity implements
		PoiSearch.OnPoiSearchListener, AMapLocationListener {
	/** 周边搜索的半径：先搜1000米，没有结果再扩大到5000米 */
	private static final int RADIUS_NEAR = 1000;
	private static final int RADIUS_FAR = 5000;
	/**
	 * Created and started in onCreate, and destroyed in onDestroy.
	 */
	private AMapLocationClient mLocationClient = null;// 定位发起端
	private EditText et_key;
	private ListView lv_address;
	private List<Poi> list = new ArrayList<Poi>();
	private PoiAdapter adapter;
	/**
	 * Holds the most recent query. onPoiSearched compares each result's query with it to drop
	 * answers to earlier searches.
	 */
	private PoiSearch.Query query;// 查询条件
	/**
	 * Radius of the most recent search, with 0 marking a keyword search. Only a nearby search at
	 * RADIUS_NEAR can trigger the wider retry.
	 */
	private int radius;
	/**
	 * Set to true only by a successful fix. Until then geoLat and geoLng are 0, and the empty-key
	 * search is refused.
	 */
	private boolean located = false;
	private double geoLat;
	private double geoLng;
	/**
	 * Stays empty until a fix arrives, so keyword searches made before that carry an empty city
	 * code.
	 */
	private String cityCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooseaddress);
		AppConstant.s_context = this;
		initView();
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationListener(this);
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置高精度定位模式
		mLocationOption.setNeedAddress(true);// 设置返回地址信息
		// Because only one fix is requested, onLocationChanged fires once, and the automatic
		// nearby search runs only once.
		mLocationOption.setOnceLocation(true);// 设置只定位一次
		mLocationOption.setMockEnable(false);// 不允许模拟位置
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();// 启动定位
	}

	private void initView() {
		Button back = (Button) findViewById(R.id.chooseaddress_back);
		et_key = (EditText) findViewById(R.id.et_chooseaddress_key);
		Button bt_search = (Button) findViewById(R.id.bt_chooseaddress_search);
		lv_address = (ListView) findViewById(R.id.lv_chooseaddress);
		adapter = new PoiAdapter(this, list);
		lv_address.setAdapter(adapter);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String key = et_key.getText().toString().trim();
				if (TextUtils.isEmpty(key)) {
					// An empty key after a fix repeats the 1000 m nearby search. Before a fix
					// there is no centre to search around, so the user is asked for a place name.
					if (located) {
						SearchNearby(RADIUS_NEAR);
					} else {
						Tool.showToast(Chooseaddress.this, "请输入地点名称");
					}
				} else {
					Search(key);
				}
			}
		});
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Poi poi = list.get(position);
				// The static fields are set even when NewOrder.tv_address is null. When the label
				// exists, it shows "name(address)", or just the name if the address is empty.
				NewOrder.zname = poi.getName();
				NewOrder.address = poi.getAddress();
				if (NewOrder.tv_address != null) {
					if (TextUtils.isEmpty(NewOrder.address)) {
						NewOrder.tv_address.setText(NewOrder.zname);
					} else {
						NewOrder.tv_address.setText(NewOrder.zname + "("
								+ NewOrder.address + ")");
					}
				}
				finish();
			}
		});
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// An error code of 0 means the fix succeeded. Any other code, or a null location, falls
		// through to the error toast.
		if (amapLocation != null && amapLocation.getErrorCode() == 0) {
			geoLat = amapLocation.getLatitude();
			geoLng = amapLocation.getLongitude();
			cityCode = amapLocation.getCityCode();
			located = true;
			SearchNearby(RADIUS_NEAR);
		} else {
			if (amapLocation != null) {
				Log.e("AmapErr", "定位失败," + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo());
			}
			Tool.showToast(this, getString(R.string.Location_error));
		}
	}

	/**
	 * 周边poi搜索
	 */
	private void SearchNearby(int r) {
		radius = r;
		// An empty keyword combined with a circular bound makes this a pure nearby search around
		// the stored point.
		query = new PoiSearch.Query("", "", cityCode);
		// Only the first page, holding at most 20 items, is requested, and later pages are never
		// fetched.
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(geoLat,
				geoLng), r));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	/**
	 * 按关键字poi搜索
	 */
	private void Search(String keyWord) {
		radius = 0;
		query = new PoiSearch.Query(keyWord, "", cityCode);
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Code 27 is shown as a network error, code 32 as a failed key check, and 0 is success.
		// Any other code is shown to the user as-is.
		if (rCode == 27) {
			Tool.showToast(this, getString(R.string.neterror));
		} else if (rCode == 32) {
			Tool.showToast(this, "key验证无效！");
		} else if (rCode == 0) {
			if (result != null && result.getQuery() != null
					&& result.getQuery().equals(query)) {// 是否是同一条
				List<PoiItem> poiItems = result.getPois();
				// Worked case: an empty result at 1000 m calls SearchNearby(5000) and returns. If
				// the second result is also empty, radius is now 5000, so the list is cleared and
				// the "nothing found" toast appears. Keyword searches have radius 0 and never
				// retry.
				if ((poiItems == null || poiItems.size() == 0)
						&& radius == RADIUS_NEAR) {
					SearchNearby(RADIUS_FAR);
					return;
				}
				list.clear();
				if (poiItems != null) {
					for (int i = 0; i < poiItems.size(); i++) {
						PoiItem item = poiItems.get(i);
						Poi poi = new Poi();
						// The name comes from the item's toString and the address from its
						// snippet. The coordinates stay unset when the item has no point.
						poi.setName(item.toString());
						poi.setAddress(item.getSnippet());
						if (item.getLatLonPoint() != null) {
							poi.setLat(item.getLatLonPoint().getLatitude());
							poi.setLon(item.getLatLonPoint().getLongitude());
						}
						poi.setFlag(0);
						list.add(poi);
					}
				}
				adapter.notifyDataSetChanged();
				if (list.size() == 0) {
					Tool.showToast(this, "没有搜索到相关地点");
				}
			}
		} else {
			Tool.showToast(this, "未知错误，请稍后重试!错误码为" + rCode);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the AMap location client before the activity goes away.
		if (mLocationClient != null) {
			mLocationClient.onDestroy();// 销毁定位客户端
		}
		super.onDestroy();
	}
}
