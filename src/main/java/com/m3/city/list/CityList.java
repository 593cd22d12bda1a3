/*
 * Lets the user pick a home city from the cities string array, narrowed live by a search box, and
 * sends the choice over the Netty connection as command 5012. The server's answer arrives later as
 * a "BC_Citylist" broadcast whose "response" extra is parsed on the UI thread; a 5012 answer goes
 * to changeHome, which reports the result and closes the screen on success. The field shown is the
 * single list both filter and the ArrayAdapter use, so filter must run before
 * notifyDataSetChanged. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.m3.city.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.constant.AppConstant;
import com.m3.tools.Base64;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择老家：城市列表，可按名称搜索，点选后提交。
 */
public class CityList extends BaseActivity {

	private BroadcastReceiver bcReceiver;
	/**
	 * Set to this screen in onCreate and cleared in onDestroy, so it is null whenever the screen
	 * is not alive.
	 */
	public static Context s_context;
	private String[] cities;
	/**
	 * The ArrayAdapter holds this same list object, so filter clears and refills it in place;
	 * replacing it with a new list would leave the adapter showing the old one.
	 */
	private List<String> shown = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citylist);
		Tool.updateApp();
		s_context = this;
		AppConstant.s_context = this;
		// The receiver is registered before any request can be sent from the list, so the reply
		// cannot arrive unheard.
		regBroadcast();
		initView();
	}

	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Read on the receiver's thread, then handed to the UI thread because the toasts
				// and finish must run there.
				final String result = intent.getStringExtra("response");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null or empty response is treated as a network error.
						if (result == null || result.equals("")) {
							Tool.showToast(CityList.this, getString(R.string.neterror));
							return;
						}
						try {
							JSONObject json = new JSONObject(result);
							// Replies for other commands are ignored. A reply without "command"
							// makes getString throw JSONException, which is only logged.
							if (json.getString("command").equals("5012")) {//修改老家
								changeHome(result);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_Citylist");
		registerReceiver(bcReceiver, intentToReceiveFilter);
	}

	private void changeHome(String result) {
		try {
			String object = new JSONObject(result).getString("object");
			// An empty object, or one that decodes to an empty string, counts as a network error.
			if (object.equals("") || Base64.decode(object).equals("")) {
				Tool.showToast(this, getString(R.string.neterror));
				return;
			}
			// On success the screen closes and the user returns to the previous screen; on failure
			// it stays open for another pick.
			if (StringFactory.judgeResult(Base64.decode(object))) {
				Tool.showToast(this, "修改成功");
				finish();
			} else {
				Tool.showToast(this, "修改失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		Button bt_back = (Button) findViewById(R.id.bt_citylist_back);
		final EditText et_search = (EditText) findViewById(R.id.et_city_search);
		ListView lv_city = (ListView) findViewById(R.id.lv_city);

		// The cities are loaded and filter("") fills shown with all of them before the adapter is
		// built.
		cities = getResources().getStringArray(R.array.cities);
		filter("");
		adapter = new ArrayAdapter<String>(this, R.layout.citylist_item, R.id.tv_city_name, shown);
		lv_city.setAdapter(adapter);

		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CityList.this.finish();
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed text goes to filter, and notifyDataSetChanged then redraws from the
				// refilled list.
				filter(s.toString().trim());
				adapter.notifyDataSetChanged();
			}
		});

		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the filtered list, not cities, so it must be read from shown.
				String city = shown.get(position);
				try {
					String str = StringFactory.connectstr_ChangeHome(city);
					JSONObject json = new JSONObject();
					json.put("type", "105");
					json.put("command", "5012");
					json.put("token", AppConstant.userTOKEN);
					json.put("user_id", AppConstant.userID);
					json.put("object", Base64.encode(str));
					// The "$end$" terminator is appended so the receiving side can split messages.
					// Nothing on screen changes until the reply arrives, and each tap sends one
					// more request.
					NettyClient.sendMsg((json.toString() + AppConstant.conn).getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 按输入的文字筛选城市
	private void filter(String key) {
		// An empty key keeps every city. Otherwise a city stays when the key appears anywhere in
		// its name, so a one-character key keeps every city that contains that character.
		shown.clear();
		for (String city : cities) {
			if (key.equals("") || city.contains(key)) {
				shown.add(city);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Guards against unregistering a receiver that was never created.
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		s_context = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down event of Back finishes the screen; returning true consumes it so the
		// default handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
