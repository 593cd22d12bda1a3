/*
 * Lets the user pick their residential community from map search results and registers that choice
 * with the server. onCreate starts a single AMap location request that fills the city code and
 * coordinates. Typing in the search box, or pressing the search button, starts asynchronous POI
 * searches, and onPoiSearched writes each result into seven parallel lists that feed the ListView.
 * After each search the names and distances are sent to the server under command 8007, and the
 * reply, delivered through the BC_MainActivity broadcast, rewrites the visible names. Tapping a
 * row sends command 8006 with that row's details, and a successful reply opens InputPhone.
 */
package com.m3.activity.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.activity.login.Login;
import com.m3.activity.regist.InputPhone;
import com.m3.baseadapter.LocationListAdapter;
import com.m3.constant.AppConstant;
import com.m3.tools.Base64;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements LocationSource,PoiSearch.OnPoiSearchListener {
	private SharedPreferences sp;
	/**
	 * names, cityNames, provinceNames, adNames, address, distance and latlonnum are parallel:
	 * index i in each describes the same POI, so they are cleared and filled together in
	 * onPoiSearched and read at the same row position on tap.
	 */
	private ArrayList<String> names;
	private ArrayList<String> cityNames;
	private ArrayList<String> provinceNames;
	private ArrayList<String> adNames;
	private ArrayList<String> address;
	private ArrayList<String> distance;
	private ArrayList<String> latlonnum;
	/**
	 * Holds the string returned for command 8007 while the list is rewritten; onPoiSearched only
	 * sends a new 8007 request while it is empty.
	 */
	private String strpoint = "";
	private BroadcastReceiver bcReceiver;
	private LocationListAdapter adapter;
	private ListView lv_address;
	private double geoLat;
	private double geoLng;
	/**
	 * Time of the last back press that showed the exit toast; it is 0 until then, so the first
	 * press always shows the toast.
	 */
	private long exitTime;
	private PoiResult poiResult;
	private PoiSearch.Query query;// 查询条件
	/**
	 * Filled by the location fix; until that arrives, cityCode is null and geoLat/geoLng are 0.0,
	 * and any search uses those values.
	 */
	private String cityCode;
	private String mycity;
	/**
	 * Row last tapped; gotoRegist reads the list item at this index when the 8006 reply arrives.
	 */
	private int position;

	// 定位需要的声明
	private AMapLocationClient mLocationClient = null;// 定位发起端
	private AMapLocationClientOption mLocationOption = null;// 定位参数
	private AMapLocationListener locationlistener;// 定位监听器

	public static Context s_context;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		s_context = this;
		AppConstant.s_context = this;
		regBroadcast();
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// With once-location set below, this listener is set up for a single fix; on success it
		// publishes the coordinates to AppConstant and saves the address under useraddress in the
		// userInfo preferences.
		locationlistener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {

				if (amapLocation != null) {
					if (amapLocation != null
							&& amapLocation.getErrorCode() == 0) {
						geoLat = amapLocation.getLatitude();
						geoLng = amapLocation.getLongitude();
						AppConstant.mylat = geoLat;
						AppConstant.mylon = geoLng;
						sp.edit()
								.putString("useraddress",
										amapLocation.getAddress()).commit();
						mycity = amapLocation.getCity();
						cityCode = amapLocation.getCityCode();
					} else {
						// A non-zero error code is only logged; the location fields keep their
						// previous values.
						String errText = "定位失败," + amapLocation.getErrorCode()
								+ ": " + amapLocation.getErrorInfo();
						Log.e("AmapErr", errText);
					}
				}
			}
		};
		// Built with the application context; the client is stopped in onStop and destroyed in
		// onDestroy.
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationListener(locationlistener);
		mLocationOption = new AMapLocationClientOption();
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置高精度定位模式
		mLocationOption.setNeedAddress(true);// 设置返回地址信息
		mLocationOption.setOnceLocation(true);// 设置只定位一次
		mLocationOption.setWifiActiveScan(true);// 设置强制刷新WIFI
		mLocationOption.setMockEnable(false);// 不允许模拟位置
		mLocationOption.setInterval(-1);// 设置定位间隔,单位毫秒
		mLocationClient.setLocationOption(mLocationOption);// 给定位客户端对象设置参数
		mLocationClient.startLocation();// 启动定位
		initView();
	}

	/**
	 * Receives server replies sent to the BC_MainActivity action and routes them by their command
	 * field; the handling runs on the UI thread because it updates views and the adapter.
	 */
	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String result = intent.getStringExtra("response");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A missing or empty response is treated as a network error, and no
						// command is dispatched.
						if (result == null || result.equals("")) {
							Tool.showToast(MainActivity.this,
									getString(R.string.neterror));
							return;
						}
						JSONObject obj;
						try {
							obj = new JSONObject(result);
							String command = obj.getString("command");
							if (command.equals("8007")) {
								getNewCommunityName(result);
							} else if (command.equals("8006")) {
								gotoRegist(result);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_MainActivity");
		// Stays registered for the activity's lifetime; onDestroy unregisters it.
		this.registerReceiver(bcReceiver, intentToReceiveFilter);

	}

	private void initView() {
		lv_address = (ListView) findViewById(R.id.lv_address);
		final EditText et_search = (EditText) findViewById(R.id.et_search);
		Button bt_login = (Button) findViewById(R.id.bt_login);
		Button bt_search = (Button) findViewById(R.id.bt_search);

		names = new ArrayList<String>();
		cityNames = new ArrayList<String>();
		provinceNames = new ArrayList<String>();
		adNames = new ArrayList<String>();
		address = new ArrayList<String>();
		distance = new ArrayList<String>();
		latlonnum = new ArrayList<String>();
		adapter = new LocationListAdapter(this, distance, names);
		lv_address.setAdapter(adapter);

		bt_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchNearby();
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Each edit starts a new search: an empty box falls back to the nearby search around
			// the current fix, and any other text becomes a keyword search in the located city.
			@Override
			public void afterTextChanged(Editable s) {
				String keyword = "";
				keyword += et_search.getText().toString();
				if (keyword.equals(""))
					SearchNearby();
				else
					Search(keyword);
				// This runs before the asynchronous search answers; the list content changes only
				// when onPoiSearched refills the lists.
				adapter.notifyDataSetChanged();
			}
		});

		bt_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, Login.class);
				startActivity(intent);
				// This screen is finished, so going back from Login does not return to it.
				finish();
			}
		});

		lv_address
				.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Saved for gotoRegist, which runs later when the server replies.
						MainActivity.this.position = position;
						String newnames = names.get(position);
						String citys = cityNames.get(position);
						String province = provinceNames.get(position);
						String ad = adNames.get(position);
						// Builds the 8006 payload from the same index of every parallel list,
						// including the "lat;lon" string stored in latlonnum.
						String jsonstr = StringFactory.connStr_address("8006",
								citys, province, ad, newnames,
								address.get(position),
								latlonnum.get(position));
						try {
							// The payload is Base64-encoded into the object field of a type 101
							// envelope, and AppConstant.conn is appended to the JSON text before
							// it is sent as bytes; the reply comes back through the broadcast
							// receiver.
							String objstr = Base64.encode(jsonstr);
							JSONObject obj = new JSONObject();
							obj.put("type", "101");
							obj.put("command", "8006");
							obj.put("object", objstr);
							NettyClient
									.sendMsg((obj.toString() + AppConstant.conn)
											.getBytes());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Handles the 8006 reply. The decoded object must pass StringFactory.judgeResult before its
	 * community_id is passed on to InputPhone, along with the located city and the tapped row's
	 * item.
	 */
	private void gotoRegist(String result) {
		try {
			if (result != null && !result.equals("")) {
				boolean judgeResult = StringFactory.judgeResult(Base64
						.decode(new JSONObject(result).getString("object")));
				if (!judgeResult) {
					Tool.showToast(this, "上传信息失败，请重试");
					return;
				}
				// The object is parsed a second time here to read community_id.
				JSONObject obj = new JSONObject(result);
				String object = obj.getString("object");
				obj = new JSONObject(Base64.decode(object));
				String community_id = obj.getString("community_id");
				Intent intent = new Intent(MainActivity.this, InputPhone.class);
				intent.putExtra("community", community_id);
				intent.putExtra("city", mycity);
				intent.putExtra("xiaoqu",
						lv_address.getItemAtPosition(position).toString());
				startActivity(intent);
				finish();
			} else {
				Tool.showToast(this, getString(R.string.neterror));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles the 8007 reply: it decodes the str value, lets Tool.namesPick rebuild the names and
	 * distance lists from it, and then refreshes the adapter.
	 */
	private void getNewCommunityName(String res) {
		JSONObject obj;
		try {
			obj = new JSONObject(res);
			String info = obj.getString("object");
			if (info.equals("")) {
				Tool.showToast(this, getString(R.string.neterror));
			} else {
				obj = new JSONObject(Base64.decode(info));
				strpoint = obj.getString("str");
				ArrayList<String> newNamesList = Tool.namesPick(names, distance, strpoint).get("names");
				ArrayList<String> newdistance = Tool.namesPick(names, distance, strpoint).get("distance");
				// The lists are refilled in place rather than reassigned, so the field references
				// the adapter was built with stay the same.
				names.clear();
				names.addAll(newNamesList);
				distance.clear();
				distance.addAll(newdistance);
				adapter.notifyDataSetChanged();
				// Reset so that the next search result will send a new 8007 request.
				strpoint = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Both LocationSource callbacks are empty; location comes from mLocationClient instead.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener arg0) {

	}

	@Override
	public void deactivate() {

	}

	/**
	 * 开始进行poi搜索
	 */
	private void Search(String keyWord) {
		// Each call replaces query, so onPoiSearched ignores results from earlier searches that
		// are still in flight.
		query = new PoiSearch.Query(keyWord, "小区", cityCode);
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页

		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	private void SearchNearby() {
		query = new PoiSearch.Query("住宅小区", "小区", cityCode);
		// 第一个参数表示搜索字符串，第二个参数表示POI搜索类型，
		// cityCode表示POI搜索区域
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页
		PoiSearch poiSearch = new PoiSearch(this, query);
		// Limits the nearby search to a 5000-metre circle around the last fix.
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(geoLat, geoLng),
				5000));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@SuppressLint("UseValueOf")
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Result code 27 and result code 32 each show their own toast, 0 fills the lists, and any
		// other code is shown in the final toast.
		if (rCode == 27) {
			Tool.showToast(this, getString(R.string.neterror));
		} else if (rCode == 32) {
			Tool.showToast(this, "key验证无效！");
		} else if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Results whose query is not the current query field belong to a superseded search
				// and are dropped.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					// All seven lists are cleared together, before the empty check, so their
					// indices stay aligned.
					names.clear();
					distance.clear();
					cityNames.clear();
					provinceNames.clear();
					adNames.clear();
					address.clear();
					latlonnum.clear();

					if (poiItems != null && poiItems.size() > 0) {
						int size;
						// At most 20 rows are kept; the nearby query asks for 20 items per page
						// and keyword queries ask for 10.
						if (poiItems.size() > 20) {
							size = 20;
						} else {
							size = poiItems.size();
						}
						for (int i = 0; i < size; i++) {
							names.add(poiItems.get(i) + "");
							LatLonPoint latlon = poiItems.get(i)
									.getLatLonPoint();
							double gotolat = latlon.getLatitude();
							double gotolon = latlon.getLongitude();
							// Distance is measured in metres, from the stored fix to each POI.
							LatLng startlatLng = new LatLng(geoLat, geoLng);
							LatLng endlatLng = new LatLng(gotolat, gotolon);
							float dis = AMapUtils.calculateLineDistance(
									startlatLng, endlatLng);
							DecimalFormat df = new DecimalFormat("0.0");
							Double f = new Double(dis);
							// Above 500 m the value is shown in kilometres with the 千 suffix:
							// 1234.5 m becomes 1.2345 and formats as "1.2千", while 480 m stays
							// "480.0".
							if (f > 500) {
								f = f / 1000;
								distance.add(df.format(f) + "千");
							} else {
								distance.add(df.format(f));
							}
							// Stored as "lat;lon", for example "30.25;120.16", and sent unchanged
							// in the 8006 payload.
							latlonnum.add(gotolat + ";" + gotolon);
							cityNames.add(poiItems.get(i).getCityName());
							provinceNames.add(poiItems.get(i)
									.getProvinceName());
							adNames.add(poiItems.get(i).getAdName());
							address.add(poiItems.get(i).getSnippet());
						}
						// Only reached when at least one POI was added, so connectstr is never
						// empty when its last character is cut.
						if (strpoint.equals("")) {
							// Joins name;distance pairs with commas: names A and B at "1.2千" and
							// "480.0" give "A;1.2千,B;480.0,", and substring then drops the
							// trailing comma.
							String connectstr = "";
							for (int i = 0; i < names.size(); i++) {
								connectstr += names.get(i);
								connectstr += ";";
								connectstr += distance.get(i);
								connectstr += ",";
							}
							String jsonstr = StringFactory
									.connectstr_GetNewName(connectstr.substring(
											0, connectstr.length() - 1));
							try {
								String objstr = Base64.encode(jsonstr);
								JSONObject obj;
								obj = new JSONObject();
								obj.put("type", "101");
								obj.put("command", "8007");
								obj.put("object", objstr);
								NettyClient.sendMsg((obj.toString() + AppConstant.conn).getBytes());
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				}
			}
		} else {
			Tool.showToast(this, "未知错误，请稍后重试!错误码为" + rCode);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the location request if it is still pending when the screen leaves view.
		mLocationClient.stopLocation();
	}

	@SuppressLint("SdCardPath")
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver set up in regBroadcast, and destroys the location client before
		// the superclass teardown.
		if (bcReceiver != null)
			unregisterReceiver(bcReceiver);
		mLocationClient.onDestroy();// 销毁定位客户端，同时销毁本地定位服务。
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second back press within 2000 ms of the toast exits: presses at 0 ms and 1500 ms
			// exit, while presses at 0 ms and 2500 ms show the toast again.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Tool.showToast(this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// System.exit ends the whole process, not just this activity.
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
