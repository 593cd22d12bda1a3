/*
 * Lets the user pick a new residential community from nearby or keyword-searched map places, and
 * saves it on the server. On resume an AMap location client takes one high-accuracy fix, stores
 * the position and city code, and starts a 5000 m nearby place search; typing a keyword runs a
 * keyword search instead. onPoiSearched refills seven parallel lists index by index and may send a
 * command 8007 message through NettyClient. Server replies arrive as broadcasts with action
 * BC_Changeaone: an 8007 reply reorders names and distances, and a 5002 reply confirms the
 * community chosen in the list, updates AppConstant and finishes.
 */
package com.m3.activity.me.usermsg;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.constant.AppConstant;
import com.m3.tools.Base64;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.m3.view.MyDialog;
import com.sky.netty.NettyClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 修改小区 */
public class ChangeZone extends BaseActivity implements PoiSearch.OnPoiSearchListener {
	private ListView lv_search;
	/** 动画 */
	private ImageView refresh;
	private ProgressDialog mdialog;
	private PoiResult poiResult;// poi返回的结果
	/**
	 * Parallel lists: index i of every list describes the same place, and the item click reads all
	 * of them at the clicked position, so they are cleared and filled together in onPoiSearched.
	 */
	private ArrayList<String> names, cityNames, address, distance, provinceNames,adNames;
	private ArrayList<LatLonPoint> latlonnum;
	private ArrayAdapter<String> adapter;
	/**
	 * Latest query sent; onPoiSearched drops any result whose query differs, so a slower earlier
	 * search cannot overwrite newer results.
	 */
	private PoiSearch.Query query;
	private String city, cityCode;
	private TextView tv_city;
	/**
	 * Position of the last successful fix, used both as the nearby-search centre and as the origin
	 * for every distance; both are 0.0 until a fix arrives.
	 */
	private double geoLat, geoLng ;
	private BroadcastReceiver bcReceiver;
	/**
	 * Name and coordinates captured when the user confirms, copied into AppConstant only after the
	 * server reports success.
	 */
	private String newzone;
	/**
	 * strpoint holds the "str" value of an 8007 reply while names are reordered and is reset to ""
	 * afterwards; while it is empty, each fresh search result triggers a new 8007 request.
	 */
	private String code = "", strpoint = "";
	private double lat;
	private double lon;

	public static Context s_context;
	public  AMapLocationClient mLocationClient = null;
	public  AMapLocationClientOption mLocationOption = null;
	private  AMapLocationListener locationlistener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.changezone);
		s_context = this;
		AppConstant.s_context = this;
		// The receiver is registered before any message is sent, so replies to the 8007 and 5002
		// requests can be delivered here.
		regBroadcast();
		// Called at most once per onResume because the option requests a single fix; a zero error
		// code stores the fix and city, then fills the list with a nearby search.
		locationlistener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null) {
					if (amapLocation != null
							&& amapLocation.getErrorCode() == 0) {
						geoLat = amapLocation.getLatitude();
						geoLng = amapLocation.getLongitude();
						cityCode = amapLocation.getCityCode();
						city = amapLocation.getCity();
						tv_city.setText(amapLocation.getCity());
						SearchNearby();
					} else {
						String errText = "定位失败," + amapLocation.getErrorCode()
								+ ": " + amapLocation.getErrorInfo();
						Log.e("AmapErr", errText);
					}
				}
			}
		};
		// The lists exist before the adapter because the adapter wraps the names list itself;
		// changing its contents and calling notifyDataSetChanged redraws the list.
		names = new ArrayList<String>();
		cityNames = new ArrayList<String>();
		address = new ArrayList<String>();
		distance = new ArrayList<String>();
		provinceNames = new ArrayList<String>();
		adNames = new ArrayList<String>();
		latlonnum = new ArrayList<LatLonPoint>();
		adapter = new ArrayAdapter<String>(ChangeZone.this, R.layout.list_item1,
				names);
		initView();
		mdialog = new ProgressDialog(this);
		mdialog.setMessage("正在修改小区...");
		mdialog.setIndeterminate(true);
		mdialog.setCancelable(true);
	}

	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String result = intent.getStringExtra("response");
				// Broadcasts may come from a network thread, while the adapter and toasts must be
				// touched on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						if (result == null || result.equals("")) {
							Tool.showToast(ChangeZone.this,
									getString(R.string.neterror));
						}
						try {
							JSONObject data = new JSONObject(result);
							String command = data.getString("command");
							// Routes by the command field: 8007 carries the reordered names, 5002
							// the result of the change request.
							if (command.equals("8007")) {
								getName(result);
							} else if (command.equals("5002")) {
								changeZone(result);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_Changeaone");
		registerReceiver(bcReceiver, intentToReceiveFilter);
	}

	/**
	 * Decodes the Base64 object, reads its "str" field and passes names, distance and that string
	 * to Tool.namesPick, whose map supplies replacement "names" and "distance" lists.
	 */
	private void getName(String result) {
		try {
			JSONObject data = new JSONObject(result);
			String object = data.getString("object");
			if (object.equals("")) {
				Tool.showToast(ChangeZone.this,
						getString(R.string.neterror));
			} else {
				Log.i("Main", "R8007:" + Base64.decode(object));
				JSONObject dataJson = new JSONObject(Base64.decode(object));
				strpoint = dataJson.getString("str");
				Map MapNames = 
						Tool.namesPick(names, distance, strpoint);
				ArrayList<String> listNames = (ArrayList<String>) MapNames.get("names");
				ArrayList<String> listDistance = (ArrayList<String>) MapNames.get("distance");
				// Contents are replaced in place so the adapter keeps pointing at the same names
				// list.
				names.clear();
				names.addAll(listNames);
				distance.clear();
				distance.addAll(listDistance);
				adapter.notifyDataSetChanged();
				strpoint = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * judgeResult decides success from the decoded text; on success the decoded JSON's "id"
	 * becomes the community ID, and lat, lon and newzone saved at confirm time are stored with it.
	 */
	private void changeZone(String result_zone) {
		try {
			JSONObject data = new JSONObject(result_zone);
			String str = data.getString("object");
			if (Base64.decode(str).equals("")) {
				Tool.showToast(ChangeZone.this,
						getString(R.string.neterror));
			} else {
				boolean success = StringFactory.judgeResult(Base64.decode(str));
				if (success == true) {
					mdialog.dismiss();
					JSONObject object = new JSONObject(Base64.decode(str));
					AppConstant.communityID = object.getString("id");
					AppConstant.mylat = lat;
					AppConstant.mylon = lon;
					AppConstant.communityNAME = newzone;
					Tool.showToast(this, "小区修改成功");
					finish();
				} else {
					Tool.showToast(this, "修改小区时出现错误");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		Button back = (Button) findViewById(R.id.bt_changezone_back);
		final EditText et_search = (EditText) findViewById(R.id.et_czsearch);
		lv_search = (ListView) findViewById(R.id.lv_changezone);
		tv_city = (TextView) findViewById(R.id.tv_city);
		refresh = (ImageView) findViewById(R.id.img_fresh);
		lv_search.setAdapter(adapter);
		//实时刷新定位
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Animation operatingAnim = AnimationUtils.loadAnimation(
						ChangeZone.this, R.anim.tip);
				LinearInterpolator lin = new LinearInterpolator();
				operatingAnim.setInterpolator(lin);
				if (operatingAnim != null) {
					refresh.startAnimation(operatingAnim);
				}
				SearchNearby();
				tv_city.setText(city);
			}
		});
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The 确定 button, attached as the negative button, performs the change; 取消 only
				// closes the dialog.
				MyDialog.Builder builder = new MyDialog.Builder(ChangeZone.this);
				builder.setMessage("如果您更换小区，先前小区的所有任务将被清除，只显示新小区邻居发布的任务，请您谨慎选择本操作。");
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@SuppressLint("SdCardPath")
							public void onClick(DialogInterface dialog,
									int which) {
								// The final position parameter selects the same index in every
								// parallel list.
								lat = latlonnum.get(position).getLatitude();
								lon = latlonnum.get(position).getLongitude();
								newzone = names.get(position);
								try {
									// Builds a key=value string joined by '&', with the coordinate
									// written as "latitude;longitude", then Base64-encodes it as
									// the object of a type 105, command 5002 message carrying the
									// user's token and ID.
									String code_zone = "command=5002"
											+ "&name=" + newzone + "&address="
											+ address.get(position) + "&town="
											+ adNames.get(position)
											+ "&coordinate="
											+ latlonnum.get(position).getLatitude()
											+ ";"
											+ latlonnum.get(position).getLongitude()
											+ "&"
											+ "province="
											+ provinceNames.get(position)
											+ "&city="
											+ cityNames.get(position)
											+ "&user_id="
											+ AppConstant.userID;
									String str_zone = Base64.encode(code_zone);
									JSONObject obj = new JSONObject();
									obj.put("type", "105");
									obj.put("command", "5002");
									obj.put("token", AppConstant.userTOKEN);
									obj.put("user_id", AppConstant.userID);
									obj.put("object", str_zone);
									// AppConstant.conn is appended to every outgoing message
									// before it is turned into bytes.
									NettyClient.sendMsg((obj.toString() + AppConstant.conn)
											.getBytes());
									// The progress dialog stays up until a successful 5002 reply
									// dismisses it or the user cancels it.
									mdialog.show();
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						});
				builder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Every text change starts a new search; clearing the box returns to the nearby list, and
		// because query is replaced each time, only the latest search's result is shown.
		et_search.addTextChangedListener(new TextWatcher() {
			// 以下方法来自TextWatcher
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String keyword = "";
				keyword += et_search.getText().toString();
				if(keyword.equals("")){
					SearchNearby();
				}else {
					Search(keyword);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Keyword search limited to the 小区 type within the located city code, first page of 20
	 * results.
	 */
	private void Search(String keyWord) {
		query = new PoiSearch.Query(keyWord, "小区", cityCode);
		query.setPageSize(20);
		query.setPageNum(0);
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	/**
	 * Fixed-keyword search within 5000 m of the last fix, using the same type, city code and page
	 * size as Search.
	 */
	private void SearchNearby() {
		query = new PoiSearch.Query("住宅小区", "小区", cityCode);
		query.setPageSize(20);
		query.setPageNum(0);
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(geoLat, geoLng),
					5000));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	// 监听实体按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean f;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			f = true;// 表示处理该事件
		} else {
			f = super.onKeyDown(keyCode, event);
		}
		return f;// 返回处理结果
	}

	@Override
	protected void onStop() {
		// Stops location updates while the screen is hidden; onResume builds a fresh client.
		super.onStop();
		mLocationClient.stopLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
	
		// Any previous client is destroyed before a new one is made, so each resume performs
		// exactly one new single fix.
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
		}
		mLocationClient = new AMapLocationClient(getApplicationContext());
		// 设置定位回调监听
		mLocationClient.setLocationListener(locationlistener);
		// 初始化定位参数
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置返回地址信息
		mLocationOption.setNeedAddress(true);
		// 设置只定位一次
		mLocationOption.setOnceLocation(true);
		// 设置强制刷新WIFI
		mLocationOption.setWifiActiveScan(true);
		// 设置不允许模拟位置
		mLocationOption.setMockEnable(false);
		// 设置定位间隔
		mLocationOption.setInterval(-1);
		// 给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		// 启动定位
		mLocationClient.startLocation();		
	}

	@SuppressLint("UseValueOf")
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Codes 27 and 32 show the network and key messages; 0 is success, and any other code is
		// shown to the user.
		if (rCode == 27) {
			Tool.showToast(this, getString(R.string.neterror));
		} else if (rCode == 32) {
			Tool.showToast(this, "key验证无效！");
		} else {
			if (rCode == 0) {
				if (result != null && result.getQuery() != null) {// 搜索poi的结果
					if (result.getQuery().equals(query)) {// 是否是同一条
						poiResult = result;
						List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
						names.clear();
						cityNames.clear();
						provinceNames.clear();
						distance.clear();
						adNames.clear();
						address.clear();
						latlonnum.clear();
						if (poiItems != null && poiItems.size() > 0) {
							int num = 0;
							// Caps the loop at 20, the page size requested by both searches.
							if (poiItems.size() > 20) {
								num = 20;
							} else {
								num = poiItems.size();
							}
							for (int i = 0; i < num; i++) {
								names.add("" + poiItems.get(i));
								LatLonPoint costlatLonPoint = poiItems.get(i).getLatLonPoint();
								double poiLat = costlatLonPoint.getLatitude();
								double poiLng = costlatLonPoint.getLongitude();
								LatLng startlatLng = new LatLng(geoLat, geoLng);
								LatLng endlatLng = new LatLng(poiLat, poiLng);
								// Straight-line distance in metres; e.g. 1234 m exceeds 500,
								// becomes 1.234 and is stored as "1.2千", while 320 m is stored as
								// "320.0".
								float dis = AMapUtils.calculateLineDistance(startlatLng, endlatLng);
								DecimalFormat decimalFormat = new DecimalFormat("0.0");// 保留一位小数
								Double f = new Double(dis);
								if (f > 500) {
									f = f / 1000;
									distance.add(decimalFormat.format(f) + "千");
								} else {
									distance.add(decimalFormat.format(f));
								}
								cityNames.add(poiItems.get(i).getCityName());
								provinceNames.add(poiItems.get(i).getProvinceName());
								adNames.add(poiItems.get(i).getAdName());
								address.add(poiItems.get(i).getSnippet());
								latlonnum.add(poiItems.get(i).getLatLonPoint());
							}
							// Joins each name and distance as "name;distance," pairs; e.g. A at
							// 320.0 and B at 1.2千 give "A;320.0,B;1.2千" once the trailing comma is
							// cut, which is safe because at least one item exists here.
							if (strpoint.equals("")) {
								String strname = "";
								for (int i = 0; i < names.size(); i++) {
									strname = strname + names.get(i);
									strname = strname + ";";
									strname = strname + distance.get(i);
									strname = strname + ",";
								}
								code = StringFactory.connectstr_GetNewName(strname.substring(0,
										strname.length() - 1));
								try {
									// The 8007 request is sent only when connectstr_GetNewName
									// returns a non-empty string.
									if (!TextUtils.isEmpty(code)) {
										JSONObject obj = new JSONObject();
										obj.put("type", "101");
										obj.put("command", "8007");
										obj.put("object", Base64.encode(code));
										NettyClient.sendMsg((obj.toString() + AppConstant.conn)
												.getBytes());
									}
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
	}

	protected void onDestroy() {
		// Unregisters the receiver and releases the location client, and clears the static context
		// set in onCreate.
		if (bcReceiver != null)
			unregisterReceiver(bcReceiver);
		mLocationClient.onDestroy();
		s_context = null;
		super.onDestroy();
	}

}
