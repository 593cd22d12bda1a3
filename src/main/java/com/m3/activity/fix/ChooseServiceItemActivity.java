/*
 * Lists the service items of one repair category and forwards the chosen item to NewOrder.
 * onCreate reads the category id and the address fields from the intent, registers a receiver for
 * "BC_ChooseServiceItemActivity", and then sends a type 110, command 11005 request through
 * NettyClient. The reply reaches the receiver, which passes its Base64 "object" to update. update
 * refills the shared list with prices ready for display and clears every selection flag. A row tap
 * marks one bean, and the next button sends that bean together with the stored address fields. The
 * receiver is registered before the request goes out, so it is listening when the reply arrives.
 */
package com.m3.activity.fix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.baseadapter.PhoneCopyAdapter;
import com.m3.constant.AppConstant;
import com.m3.pojo.PhoneCopyBean;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择服务项目：列出一个维修分类下的服务项目（11005），选中一项后进入NewOrder。
 * 预约成功后ShowOrder通过s_ac关闭本界面。
 */
public class ChooseServiceItemActivity extends BaseActivity {
	/**
	 * Static handle to the current instance. onDestroy clears it only while it still points at
	 * this instance, so a newer instance keeps its own handle.
	 */
	public static Context s_context;
	/**
	 * Cleared in onDestroy under the same same-instance check as s_context.
	 */
	public static Activity s_ac;
	private BroadcastReceiver bcReceiver;
	private ListView lv_item;
	private Button bt_next;
	/**
	 * Filled in place by update and read by both click handlers. The flag on each bean marks the
	 * selection: 1 for the chosen row and 0 for every other row.
	 */
	private List<PhoneCopyBean> list = new ArrayList<PhoneCopyBean>();
	private PhoneCopyAdapter adapter;
	private String title;
	/**
	 * Comes from the "id" extra. It is used to build the 11005 request and is forwarded to
	 * NewOrder as "fix_pro_id".
	 */
	private String fix_pro_id;
	private String zname;
	private String address;
	private String communityid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_service_item);
		s_context = this;
		s_ac = this;
		AppConstant.s_context = this;
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		fix_pro_id = intent.getStringExtra("id");
		zname = intent.getStringExtra("zname");
		address = intent.getStringExtra("address");
		communityid = intent.getStringExtra("communityid");
		// initView runs before getFixcon, so the adapter already exists when a reply makes update
		// call notifyDataSetChanged.
		initView();
		regBroadcast();
		getFixcon();
	}

	private void initView() {
		Button back = (Button) findViewById(R.id.choose_service_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_choose_service_title);
		lv_item = (ListView) findViewById(R.id.lv_choose_service);
		bt_next = (Button) findViewById(R.id.bt_choose_service_next);
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
		}
		adapter = new PhoneCopyAdapter(list, this);
		lv_item.setAdapter(adapter);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 单选：点中的一项标记为1，其余为0
		lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every other flag is set to 0, so at most one bean stays marked. For example,
				// tapping position 2 in a four-row list leaves the flags as 0,0,1,0.
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setFlag(i == position ? 1 : 0);
				}
				adapter.notifyDataSetChanged();
			}
		});
		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This stays null when no row has been tapped since the last update, because
				// update resets every flag to 0.
				PhoneCopyBean choosed = null;
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getFlag() == 1) {
						choosed = list.get(i);
						break;
					}
				}
				if (choosed == null) {
					Tool.showToast(ChooseServiceItemActivity.this, "请选择服务项目");
					return;
				}
				Intent intent = new Intent(ChooseServiceItemActivity.this,
						NewOrder.class);
				intent.putExtra("zname", zname);
				intent.putExtra("address", address);
				intent.putExtra("fix_pro_id", fix_pro_id);
				intent.putExtra("fix_pro_item_id", choosed.getId());
				intent.putExtra("communityid", communityid);
				// By this point "money" holds display text written by update, such as "50元" or
				// "面议", not the raw number.
				intent.putExtra("money", choosed.getMoney());
				intent.putExtra("orderdes", choosed.getContent());
				intent.putExtra("ordertitle", choosed.getTitle());
				startActivity(intent);
			}
		});
	}

	/**
	 * 广播
	 */
	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String result = intent.getStringExtra("response");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A missing or empty response is shown as a network error, and the list is
						// left unchanged.
						if (result == null || result.equals("")) {
							Tool.showToast(ChooseServiceItemActivity.this,
									getString(R.string.neterror));
							return;
						}
						try {
							JSONObject object = new JSONObject(result);
							String command = object.getString("command");
							// Only 11005 replies are handled. Any other command on this action is
							// ignored.
							if (command.equals("11005")) {
								update(object.getString("object"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_ChooseServiceItemActivity");
		// On API 33 and later the receiver is registered as not exported, so only broadcasts from
		// this app reach it. Older versions have no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bcReceiver, intentToReceiveFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bcReceiver, intentToReceiveFilter);
		}
	}

	/*
	 * 服务项目列表。价格按NewOrder显示的样子写回：-1（或空）为“面议”，其余为“n元”
	 */
	private void update(String object) {
		// An empty payload is treated as a network error, and the old rows stay on screen.
		if (object.equals("")) {
			Tool.showToast(this, getString(R.string.neterror));
			return;
		}
		List<PhoneCopyBean> items = MessageTools.getFixcontent(Base64
				.decode(object));
		list.clear();
		for (int i = 0; i < items.size(); i++) {
			PhoneCopyBean bean = items.get(i);
			String money = bean.getMoney();
			// Worked cases: "-1", an empty or null value, and the literal text "null" all become
			// "面议", while "80" becomes "80元".
			if (TextUtils.isEmpty(money) || money.equals("-1")
					|| money.equals("null")) {
				bean.setMoney("面议");
			} else {
				bean.setMoney(money + "元");
			}
			// Resets the selection, so no row starts out marked after a reload.
			bean.setFlag(0);
			list.add(bean);
		}
		adapter.notifyDataSetChanged();
		if (list.size() == 0) {
			Tool.showToast(this, "该分类暂无服务项目");
		}
	}

	/*
	 * 获取服务项目 type=110 command=11005
	 */
	private void getFixcon() {
		// StringFactory builds the request body, which is Base64-encoded into "object".
		// AppConstant.conn is appended to the JSON text before the bytes are sent.
		String code = StringFactory.connectstr_getFixcon(fix_pro_id);
		try {
			String encode = Base64.encode(code);
			JSONObject object = new JSONObject();
			object.put("type", "110");
			object.put("command", "11005");
			object.put("token", AppConstant.userTOKEN);
			object.put("user_id", AppConstant.userID);
			object.put("object", encode);
			NettyClient.sendMsg((object.toString() + AppConstant.conn).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops replies from reaching an activity that has been destroyed.
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		if (s_context == this) {
			s_context = null;
		}
		if (s_ac == this) {
			s_ac = null;
		}
		super.onDestroy();
	}
}
