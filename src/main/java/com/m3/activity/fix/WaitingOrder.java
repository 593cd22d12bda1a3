/*
 * Shows the waiting orders for the city given in the "city" extra in a list that supports
 * pull-to-refresh and load-more. onCreate, onRestart and the two list gestures call loadData,
 * which waits 700 ms on a new thread and then has getData send a request through NettyClient.
 * Replies come back as "BC_WaitingOeder" broadcasts. The receiver passes commands 11010 and 11014
 * to updateList, which decodes the orders and posts them to handler. handler then replaces or
 * extends orderlist, the list that orderadapter shows.
 */
package com.m3.activity.fix;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.baseadapter.WaitingOrderAdapter;
import com.m3.constant.AppConstant;
import com.m3.pojo.Order;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.Tool;
import com.m3.view.AutoListView;
import com.sky.netty.NettyClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitingOrder extends BaseActivity implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {
	private Button back;
	/**
	 * Changed only inside handler on the main thread; its last element's order time is the cursor
	 * for the next page.
	 */
	private ArrayList<Order> orderlist;
	private WaitingOrderAdapter orderadapter;
	private String city;
	private AutoListView lv_order;
	private BroadcastReceiver bcReceiver;
	/**
	 * The gesture that onLoad, onRefresh and onRestart ask loadData for. When a batch arrives, its
	 * reply's command (11010 or 11014), not this field, decides whether it replaces the list or is
	 * appended to it.
	 */
	private int what;  //下拉刷新(0)或上拉加载(1)的标记
	public static Context s_context = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("UseValueOf")
		@Override
		public void handleMessage(Message msg) {
			// A null batch only shows the location error toast and leaves the list as it was.
			if (msg.obj == null) {
				Tool.showToast(WaitingOrder.this,
						getString(R.string.Location_error));
			} else {
				@SuppressWarnings("unchecked")
				List<Order> result = (List<Order>) msg.obj;
				switch (msg.what) {
				case 0:
					lv_order.onRefreshComplete();
					orderlist.clear();
					orderlist.addAll(result);
					break;
				case 1:
					lv_order.onLoadComplete();
					orderlist.addAll(result);
					break;
				}
				// Receives the size of this batch, not of the whole list; appending 5 orders to 20
				// passes 5.
				lv_order.setResultSize(result.size());
				orderadapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_waiting);
		Tool.updateApp();
		orderlist = new ArrayList<Order>();
		Tool.updateApp();
		s_context = this;
		AppConstant.s_context=this;
		regBroadcast();
		Intent intent = getIntent();
		city = intent.getStringExtra("city");
		initView();
		// The reply is handled on the main thread, so it cannot be applied before onCreate has
		// attached the adapter below.
		loadData(0);
		lv_order.setAdapter(orderadapter);
	}

	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String result = intent.getStringExtra("response");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result == null || result.equals("")) {
							Tool.showToast(WaitingOrder.this,
									getString(R.string.neterror));
						}
						String command;
						try {
							JSONObject json = new JSONObject(result);
							command = json.getString("command");
							// Replies with any other command that reach this action are ignored.
							if (command.equals("11010")||command.equals("11014")) {
								updateList(result);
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
		intentToReceiveFilter.addAction("BC_WaitingOeder");
		// The three-argument form exists from API 33; RECEIVER_NOT_EXPORTED keeps other apps'
		// broadcasts from reaching this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bcReceiver, intentToReceiveFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bcReceiver, intentToReceiveFilter);
		}
	}

	/**
	 * The 700 ms pause and the send run on a new thread, off the main thread; what is passed
	 * through unchanged.
	 */
	private void loadData(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try { 
					Thread.sleep(700); 
				} catch (InterruptedException e) { 
					e.printStackTrace(); 
				} 
				getData(what);
			}
		}).start();
	}

	/**
	 * what 1 requests the orders after the last one loaded (command 11014), and any other value
	 * requests the first page (command 11010). The object field is the Base64-encoded query
	 * string. The JSON text plus AppConstant.conn is sent as bytes in the platform default
	 * charset.
	 */
	public void getData(int what) {
		if (what == 1) {
			try {
				JSONObject json = new JSONObject();
				json.put("type", "110");
				json.put("command", "11014");
				json.put("token", AppConstant.userTOKEN);
				json.put("user_id", AppConstant.userID);
				// With 20 orders loaded, the time comes from orderlist.get(19).
				json.put(
						"object",
						Base64.encode("command=11014&city=" + city + "&time="
								+ orderlist.get(orderlist.size() - 1).getOrdertime()));
				NettyClient.sendMsg((json.toString() + AppConstant.conn)
						.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				JSONObject json = new JSONObject();
				json.put("type", "110");
				json.put("command", "11010");
				json.put("token", AppConstant.userTOKEN);
				json.put("user_id", AppConstant.userID);
				json.put("object", Base64.encode("command=11010&city=" + city));
				NettyClient.sendMsg((json.toString() + AppConstant.conn)
						.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An empty object field shows a network error and posts nothing, so the list and its
	 * indicators stay as they are.
	 */
	private void updateList(String result) {
		Message msg;
		try {
			if (result == null || result.equals("")) {
				Tool.showToast(this, getString(R.string.neterror));
			} else {
				JSONObject jsonResult = new JSONObject(result);
				String object = jsonResult.getString("object");
				if (object.equals("")) {
					Tool.showToast(this, getString(R.string.neterror));
				} else {
					List<Order> list = MessageTools.getWaitingOrder(Base64
							.decode(object));
					msg = handler.obtainMessage();
					// The reply's own command picks the mode, whatever gesture started the
					// request.
					msg.what = jsonResult.getString("command").equals("11014") ? 1 : 0;
					msg.obj = list;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		lv_order = (AutoListView) findViewById(R.id.lv_order_wait);
		back = (Button) findViewById(R.id.order_wait_back);
		orderadapter = new WaitingOrderAdapter(this, orderlist);
		lv_order.setOnRefreshListener(this);
		lv_order.setOnLoadListener(this);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
				s_context = null;
			}
		});
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and orderlist.size()+1 are not orders; for the others position-1
				// indexes orderlist, so position 1 opens the first order.
				if (position != orderlist.size() + 1 && position != 0) {
					if (orderlist.size() > 0) {
						Intent intent = new Intent(WaitingOrder.this,
								TakeOrder.class);
						intent.putExtra("from", "waittingorder");
						intent.putExtra("id", orderlist.get(position - 1)
								.getId());
						startActivity(intent);
						s_context = null;
					}
				} else {
					view.setBackgroundColor(Color.WHITE);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does what the back button does: RESULT_OK, finish, s_context cleared. The key is
		// consumed, and other keys get default handling.
		boolean flag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(RESULT_OK);
			finish();
			s_context = null;
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Removes the receiver registered in onCreate so broadcasts stop reaching this activity
		// after it is destroyed.
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onLoad() {
		what = 1;  //表示执行加载操作
		loadData(what);
	}

	@Override
	public void onRefresh() {
		what = 0;  //表示执行刷新操作
		loadData(what);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from another screen such as TakeOrder makes this the current context again and
		// reloads the first page.
		s_context = this;
		what = 0;
		loadData(what);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
