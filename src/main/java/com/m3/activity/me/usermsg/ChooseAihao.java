/*
 * Builds a grid of hobby tags from Tool.getAihao, lets the user toggle up to seven of them, and
 * submits the selection with command 5005. onCreate loads the earlier selection from the "HOBBY"
 * preferences into list before initData builds the tags, so matching tags start out selected and
 * already sit in choosedaihao. The save button sends the message, and the reply arrives as a
 * "BC_Chooseaihao" broadcast. chooseAihao then writes choosedaihao back in the same preference
 * layout and closes the screen. Each tag's view id is its position in the hobby list, and that id
 * is what is stored and sent.
 */
package com.m3.activity.me.usermsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.constant.AppConstant;
import com.m3.tools.Base64;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAihao extends BaseActivity {

	/**
	 * Seven colour resources; each tag draws one at random for its text, and a selected tag uses
	 * the same colour as its background.
	 */
	private int[] colors = { R.color.aihao1, R.color.aihao2, R.color.aihao3,
			R.color.aihao4, R.color.aihao5, R.color.aihao6, R.color.aihao7 };
	private LinearLayout lin_aihao;
	/**
	 * Ids (list positions) of the selected tags; the click handler keeps this at no more than
	 * seven entries.
	 */
	private ArrayList<Integer> choosedaihao;
	private SharedPreferences share;
	/**
	 * Count of saved entries, stored under "NUMBER"; the saved ids themselves go into list.
	 */
	private int hobby_num;
	private List<Integer> list = new ArrayList<Integer>();
	private BroadcastReceiver bcReceiver;
	public static Context s_context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aihao);
		Tool.updateApp();
		s_context = this;
		AppConstant.s_context = this;
		regBroadcast();
		choosedaihao = new ArrayList<Integer>();
		share = getSharedPreferences("HOBBY", Context.MODE_PRIVATE);
		hobby_num = share.getInt("NUMBER", 0);
		for (int i = 0; i < hobby_num; i++) {
			// A missing key yields -1, which matches no tag because ids start at 0.
			list.add(share.getInt((String.valueOf(i)), -1));
			Log.i("Main2", "hobby:" + list.toString());
		}
		// initView must run first because initData adds rows into lin_aihao, which initView looks
		// up; list must also be filled before initData.
		initView();
		initData();
	}

	/** 注册广播 **/
	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final String result = intent.getStringExtra("response");
				runOnUiThread(new Runnable() {
					public void run() {
						if (result == null || result.equals("")) {
							Tool.showToast(ChooseAihao.this,
									getString(R.string.neterror));
						}
						try {
							JSONObject handleJson = new JSONObject(result);
							// Only replies to command 5005 are handled.
							if (handleJson.getString("command").equals("5005")) {
								chooseAihao(result);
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
		intentToReceiveFilter.addAction("BC_Chooseaihao");
		registerReceiver(bcReceiver, intentToReceiveFilter);
	}

	/**
	 * On a successful judgeResult, writes the count and then each id under its index key. For
	 * example, [3, 0] becomes NUMBER=2, "0"=3, "1"=0. Keys left over from a larger earlier save
	 * stay in the file, but onCreate reads only NUMBER of them.
	 */
	private void chooseAihao(String result) {
		try {
			if (result.equals("") || result == null) {
				Tool.showToast(ChooseAihao.this, getString(R.string.neterror));
			} else {
				JSONObject handleJson = new JSONObject(result);
				String s_obj = handleJson.getString("object");
				if (s_obj.equals("")) {
					Tool.showToast(ChooseAihao.this,
							getString(R.string.neterror));
				} else {
					boolean b = StringFactory.judgeResult(Base64.decode(s_obj));
					if (b) {
						Tool.showToast(ChooseAihao.this, "爱好提交成功");
						// 保存数据
						SharedPreferences share = getSharedPreferences(
								"HOBBY", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = share.edit();
						editor.putInt("NUMBER", choosedaihao.size());
						for (int i = 0; i < choosedaihao.size(); i++) {
							editor.putInt((String.valueOf(i)),
									choosedaihao.get(i));
						}
						editor.commit();

						finish();
					} else {
						Tool.showToast(ChooseAihao.this, "爱好提交失败！");
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		Button back = (Button) findViewById(R.id.me_aihao_back);
		lin_aihao = (LinearLayout) findViewById(R.id.lin_aihao);
		Button baocun = (Button) findViewById(R.id.bt_baocun);
		baocun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no tag selected nothing is sent.
				if (choosedaihao.size() == 0) {
					Tool.showToast(ChooseAihao.this, "请选择您的爱好！");
				} else {
					try {
						// The ids are turned into a payload by StringFactory.ChooseAihao,
						// Base64-encoded and wrapped in JSON with type 105, command 5005, token
						// and user id, with AppConstant.conn appended.
						String aihao = StringFactory
								.ChooseAihao(choosedaihao);
						String data = Base64.encode(aihao);
						JSONObject json = new JSONObject();
						json.put("type", "105");
						json.put("command", "5005");
						json.put("token", AppConstant.userTOKEN);
						json.put("user_id", AppConstant.userID);
						json.put("object", data);
						String jsonStr = (json.toString()) + AppConstant.conn;
						NettyClient.sendMsg(jsonStr.getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initData() {
		final ArrayList<String> aihaos = Tool.getAihao();
		// Because the colours are drawn in the same order on every visit, each tag gets the same
		// colour each time, as long as the hobby list is unchanged.
		Random random = new Random(0); // 令每次显示的颜色相同
		// The density converts dp to pixels as dp*density+0.5, truncated; at density 2.0, 32dp
		// gives 64.5, which becomes 64.
		float scale = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		int x = aihaos.size() / 4 + 1;
		int rows;
		// rows is the ceiling of size/4: 10 hobbies give 3 rows, the last holding 2 tags, while 8
		// hobbies give 2 rows.
		if (aihaos.size() % 4 != 0) {
			rows = aihaos.size() / 4 + 1;
		} else {
			rows = aihaos.size() / 4;
		}
		// 创建自定义LinearLayout
		for (int i = 0; i < rows; i++) {
			LinearLayout line = new LinearLayout(ChooseAihao.this); // 动态创建ViewGroup
			LinearLayout.LayoutParams line_params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			line.setLayoutParams(line_params);
			for (int j = 0; j < 4; j++) {
				// Skips the empty slots at the end of the last row.
				if ((i * 4 + j) < aihaos.size()) {
					final TextView text = new TextView(ChooseAihao.this); // 动态创建TextView
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChooseAihao.this
							.getResources().getDimension(
									R.dimen.mylist_textgray_size));
					text.setBackgroundResource(R.drawable.shape_aihao);
					// The index is captured as final, so the click handler restores this same
					// colour on deselect.
					final int nextnum = random.nextInt(7);
					text.setTextColor(getApplicationContext().getResources()
							.getColor(colors[nextnum]));
					text.setText(aihaos.get(i * 4 + j));
					// The id is the list index i*4+j; row 1, column 2 gives 6.
					text.setId(i * 4 + j);
					LinearLayout.LayoutParams text_params = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							(int) (32 * scale + 0.5f));
					text.setGravity(Gravity.CENTER);
					text.setPadding((int) (11 * scale + 0.5f), 0,
							(int) (11 * scale + 0.5f), 0);
					text.setLayoutParams(text_params);
					//进入时判断哪几个爱好被选中
					if (hobby_num > 0 && list.contains(text.getId())) {
						text.setBackgroundResource(R.drawable.shape_aihao);
						text.setBackgroundColor(getApplicationContext()
								.getResources().getColor(colors[nextnum]));
						text.setTextColor(getApplicationContext().getResources()
								.getColor(R.color.white));
						choosedaihao.add(text.getId());
					}
					// 设置tv的监听
					text.setOnClickListener(new View.OnClickListener() {
						boolean checked = false;

						@Override
						public void onClick(View v) {
							// Membership in choosedaihao decides which way the tap toggles.
							if (choosedaihao.contains(text.getId())) {
								checked = true;
							}
							if (checked) {
								Log.i("Main", "1");
								text.setBackgroundResource(R.drawable.shape_aihao);
								text.setTextColor(getApplicationContext()
										.getResources().getColor(
												colors[nextnum]));
								checked = false;
								// The cast selects remove(Object), so the id value is removed
								// rather than the element at that index.
								choosedaihao.remove((Object) text.getId());
							} else { // 不可以超过7个
								// A size above 6 means seven tags are already chosen, so an eighth
								// is refused with a toast.
								if (choosedaihao.size() > 6) {
									Tool.showToast(ChooseAihao.this,
											"您的爱好太广泛了，请选择7个以内的爱好。");
								} else {
									Log.i("Main", "2");
									text.setBackgroundResource(R.drawable.shape_aihao);
									text.setBackgroundColor(getApplicationContext()
											.getResources().getColor(
													colors[nextnum]));
									text.setTextColor(getApplicationContext()
											.getResources().getColor(
													R.color.white));
									choosedaihao.add(text.getId());
									checked = true;
								}
							}
						}
					});
					line.addView(text);
					// A 19dp spacer after each tag sets the horizontal gap.
					TextView text_pand = new TextView(ChooseAihao.this);
					LinearLayout.LayoutParams textpand_params = new LayoutParams(
							(int) (19 * scale + 0.5f),
							(int) (19 * scale + 0.5f));
					text_pand.setLayoutParams(textpand_params);
					line.addView(text_pand);
				}
			}
			// A 20dp spacer added after each row sets the vertical gap.
			TextView line_pand = new TextView(ChooseAihao.this);
			LinearLayout.LayoutParams linepand_params = new LayoutParams(
					(int) (20 * scale + 0.5f), (int) (20 * scale + 0.5f));
			line_pand.setLayoutParams(linepand_params);
			lin_aihao.addView(line);
			lin_aihao.addView(line_pand);
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the registration made in onCreate.
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		super.onDestroy();
	}
}
