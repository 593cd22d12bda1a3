/*
 * Booking screen for a repair item. It shows the title, description, price and address passed in
 * the starting intent, lets the user pick a visit time in a popup date and time picker and add a
 * note, then builds the order request. Tapping the time row resets the default to now, rounded up
 * to the next ten minutes, and the picker listeners keep selectDay, selectHour, selectMinute and
 * the label strings in step so the OK button can refuse a past time today. The note field and
 * submit both require a confirmed time, which they detect by the time label still holding its
 * placeholder. Submit reads the pickers, formats the order time, Base64-encodes the StringFactory
 * payload into a JSON request and passes it with display extras to ShowOrder.
 */
package com.m3.activity.fix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.constant.AppConstant;
import com.m3.timeswitch.widget.DatePicker;
import com.m3.timeswitch.widget.TimePicker;
import com.m3.tools.Base64;
import com.m3.tools.StringFactory;

import java.util.Calendar;

import org.json.JSONObject;

public class NewOrder extends BaseActivity {
	private LinearLayout Li_all;
	private Button back;
	private RelativeLayout rela_time;
	private TextView tv_time, tv_lbl3, tv_l4, tv_lbl4, tv_l5;
	/**
	 * Last picked month, day, hour and minute. The picker listeners write them and submit writes
	 * them again from the pickers; being static, they are shared by every instance.
	 */
	protected static int month, day, hour, minute;
	private DatePicker dp_test;
	private TimePicker tp_test;
	private Calendar calendar;
	private String selectDate;// 存储选择的日期
	private String selectTime;// 选择的时间
	private String fix_pro_id;
	private String fix_pro_item_id;
	private String communityid;
	private SharedPreferences sp;
	/**
	 * Both come from the intent extras. When address is empty only zname is shown, and zname alone
	 * becomes the order's address on submit.
	 */
	public static String zname;
	public static String address;
	private TextView tv_ordertitle, tv_des, tv_money, tv_change;
	private ImageView img4, img_5;

	private EditText et_tip;
	private Button bt_ok;
	private String ordertitle;
	private String ordermoney;
	private String orderdes;
	public static TextView tv_address;
	private PopupWindow pw;
	/**
	 * Chosen and current hour, minute and day, used only by the OK button's past-time check. The
	 * current values are captured when the popup opens, not when OK is pressed.
	 */
	private int selectHour;
	private int selectMinute;
	private int currentHour;
	private int currentMinute;
	private int currentDay;
	private int selectDay;
	private TextView tv_ok, tv_cancel;
	/**
	 * Set to the running instance in onCreate so other code can reach this screen.
	 */
	public static Activity new_order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neworder);
		new_order = this;
		AppConstant.s_context = this;
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		calendar = Calendar.getInstance();
		// initView must run first, because the intent values below are written into the views it
		// binds.
		initView();
		Intent intent = getIntent();
		zname = intent.getStringExtra("zname");
		address = intent.getStringExtra("address");
		fix_pro_id = intent.getStringExtra("fix_pro_id");
		fix_pro_item_id = intent.getStringExtra("fix_pro_item_id");
		communityid = intent.getStringExtra("communityid");
		ordermoney = intent.getStringExtra("money");
		orderdes = intent.getStringExtra("orderdes");
		ordertitle = intent.getStringExtra("ordertitle");
		tv_ordertitle.setText(ordertitle);
		tv_des.setText(orderdes);
		tv_money.setText(ordermoney);
		// With zname "A" and address "B" the label reads "A(B)"; an empty address leaves just "A".
		if (TextUtils.isEmpty(address)) {
			tv_address.setText(zname);
		} else {
			tv_address.setText(zname + "(" + address + ")");
		}

	}

	/**
	 * Binds the views and wires the listeners, once, from onCreate. The popup's pickers and
	 * buttons are bound later, each time the time row is tapped.
	 */
	private void initView() {
		Li_all = (LinearLayout) findViewById(R.id.Li_all);
		back = (Button) findViewById(R.id.neworder_back);
		rela_time = (RelativeLayout) findViewById(R.id.rela_neworder_time);
		tv_time = (TextView) findViewById(R.id.tv_neworder_ordertime);
		tv_lbl3 = (TextView) findViewById(R.id.tv_leftbottomline3);
		tv_l4 = (TextView) findViewById(R.id.tv_neworder_line4);
		img4 = (ImageView) findViewById(R.id.img_neworder4);
		tv_lbl4 = (TextView) findViewById(R.id.tv_leftbottomline4);
		tv_l5 = (TextView) findViewById(R.id.tv_neworder_line5);
		img_5 = (ImageView) findViewById(R.id.img_neworder5);
		et_tip = (EditText) findViewById(R.id.et_neworder_ordertip);
		bt_ok = (Button) findViewById(R.id.bt_neworder_ok);
		tv_address = (TextView) findViewById(R.id.tv_neworder_orderaddress);
		tv_ordertitle = (TextView) findViewById(R.id.tv_neworder_ordertitle);
		tv_des = (TextView) findViewById(R.id.tv_neworder_des);
		tv_money = (TextView) findViewById(R.id.tv_neworder_ordermoney);
		tv_change = (TextView) findViewById(R.id.tv_neworder_change);
		tv_change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewOrder.this, Chooseaddress.class);
				startActivity(intent);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rela_time.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				// A fresh layout and popup are built on every tap, so dp_test, tp_test, tv_ok and
				// tv_cancel always point at the latest popup.
				View view = View.inflate(NewOrder.this, R.layout.datewindow,
						null);
				// 获取默认时间（此刻的，而不是打开页面时的）
				calendar = Calendar.getInstance();
				// The default label is unpadded, so March 7 gives "3月7日", while the date listener
				// pads it to "03月07日".
				selectDate = (calendar.get(Calendar.MONTH) + 1) + "月"
						+ calendar.get(Calendar.DAY_OF_MONTH) + "日";
				currentDay = selectDay = calendar.get(Calendar.DAY_OF_MONTH);

				// 分钟向上取整到下一个十分钟
				selectMinute = (calendar.get(Calendar.MINUTE) + 10) / 10 * 10;
				if (selectMinute == 60) {
					selectMinute = 0;
				}
				currentHour = calendar.get(Calendar.HOUR_OF_DAY);
				currentMinute = calendar.get(Calendar.MINUTE);
				// Adds an hour when the minute is 50 to 59, to match selectMinute rolling over to
				// 0. For example 14:52 gives selectHour 15 and selectTime "15:00", while 14:37
				// gives "14:40".
				selectHour = calendar.get(Calendar.HOUR_OF_DAY)
						+ (currentMinute / 50);
				selectTime = selectHour
						+ ":"
						+ (selectMinute < 10 ? "00" : selectMinute / 10 + "0");

				dp_test = (DatePicker) view.findViewById(R.id.dp_test);
				tp_test = (TimePicker) view.findViewById(R.id.tp_test);
				tv_ok = (TextView) view.findViewById(R.id.tv_ok);
				tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
				// The listeners are attached before showing, so any wheel change overwrites the
				// defaults computed above.
				dp_test.setOnChangeListener(dp_onchangelistener);
				tp_test.setOnChangeListener(tp_onchangelistener);
				pw = new PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
				
				pw.setOutsideTouchable(true);
				// The background drawable lets the outside-touchable popup close on a tap outside
				// it.
				pw.setBackgroundDrawable(new BitmapDrawable());
				// 设置pw出现的位置
				pw.showAtLocation(Li_all, Gravity.NO_GRAVITY, 0, Gravity.END);
				tv_ok.setOnClickListener(new View.OnClickListener() {

					@SuppressLint("ShowToast")
					@Override
					public void onClick(View v) {
						System.out.println(selectMinute + "/" + currentMinute);
						// Only a choice of today (same month and day) is checked against the current
						// hour and minute. Any other day is accepted as is.
						if (selectDay == currentDay && dp_test.getMonth() == calendar.get(Calendar.MONTH) + 1) {
							// The default minute is rounded up, so confirming the untouched
							// defaults today always passes this check.
							if (selectHour < currentHour) {
								Toast.makeText(getApplicationContext(),
										"不能选择过去的时间\n        请重新选择", Toast.LENGTH_SHORT).show();
							} else if (selectHour == currentHour) {
								if (selectMinute < currentMinute) {
									Toast.makeText(getApplicationContext(),
											"不能选择过去的时间\n        请重新选择", Toast.LENGTH_SHORT).show();
								} else {
									// Accepting dismisses the popup, marks step 4 of the progress
									// indicator, and replaces the placeholder in tv_time, which
									// unlocks the note field and submit.
									pw.dismiss();
									tv_lbl3.setBackgroundColor(getResources()
											.getColor(
													R.color.title_color_checked));
									tv_l4.setBackgroundColor(getResources()
											.getColor(
													R.color.title_color_checked));
									img4.setBackgroundResource(R.drawable.booking_step_0);
									tv_time.setText(selectDate + selectTime);
									tv_time.setTextColor(getResources()
											.getColor(R.color.black));
								}
							} else {
								pw.dismiss();
								tv_lbl3.setBackgroundColor(getResources()
										.getColor(R.color.title_color_checked));
								tv_l4.setBackgroundColor(getResources()
										.getColor(R.color.title_color_checked));
								img4.setBackgroundResource(R.drawable.booking_step_0);
								tv_time.setText(selectDate + selectTime);
								tv_time.setTextColor(getResources().getColor(
										R.color.black));
							}

						} else {
							pw.dismiss();
							tv_lbl3.setBackgroundColor(getResources().getColor(
									R.color.title_color_checked));
							tv_l4.setBackgroundColor(getResources().getColor(
									R.color.title_color_checked));
							img4.setBackgroundResource(R.drawable.booking_step_0);
							tv_time.setText(selectDate + selectTime);
							tv_time.setTextColor(getResources().getColor(
									R.color.black));
							pw.dismiss();
						}
					}
				});
				tv_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pw.dismiss();
					}
				});

			}
		});

		et_tip.addTextChangedListener(new TextWatcher() {

			@SuppressLint("ShowToast")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the text after the toast runs this watcher again with empty text, and
				// that resets step 5 to unchecked.
				if (et_tip.getText().toString().length() > 0) {
					if (tv_time.getText().toString().equals("预约时间")) {
						et_tip.setText("");
						Toast.makeText(getApplicationContext(), "请先选择预约时间", Toast.LENGTH_SHORT)
								.show();
					} else {
						tv_lbl4.setBackgroundColor(getResources().getColor(
								R.color.title_color_checked));
						tv_l5.setBackgroundColor(getResources().getColor(
								R.color.title_color_checked));
						img_5.setBackgroundResource(R.drawable.booking_step_0);
					}

				} else {
					tv_lbl4.setBackgroundColor(getResources().getColor(
							R.color.order_line_unchecked));
					tv_l5.setBackgroundColor(getResources().getColor(
							R.color.order_line_unchecked));
					img_5.setBackgroundResource(R.drawable.booking_step_1);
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
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// tv_time changes only through the popup's OK button, so passing this check also
				// means dp_test and tp_test exist for the reads below.
				if (tv_time.getText().toString().equals("预约时间")) {
					et_tip.setText("");
					Toast.makeText(getApplicationContext(), "请先选择预约时间", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Counts the note's chars; exactly 100 is still accepted.
					if (et_tip.getText().toString().length() > 100) {

						Toast.makeText(getApplicationContext(),
								"备注字数上限为100字，请重新填写备注。", Toast.LENGTH_SHORT).show();
					} else {
						// Reads the picker widgets, not selectDate or selectTime, so the submitted
						// time follows the wheels even when the label shows the rounded default.
						month = dp_test.getMonth();
						day = dp_test.getDay();
						hour = tp_test.getHourOfDay();
						minute = tp_test.getMinute();

						// Builds "year-MM-dd H:mm". Month, day and minute are zero-padded but the
						// hour is not. For example, month 3, day 7 and 9:05 give "<year>-03-07
						// 9:05". A month before this one is next year's.
						int year = calendar.get(Calendar.YEAR) + (month < calendar.get(Calendar.MONTH) + 1 ? 1 : 0);
						// The two branches differ only in the zero put before a one-digit month.
						String ordertime = (month < 10 ? year
								+ "-0" + month
								+ "-"
								+ (day < 10 ? "0" + day : day)
								+ " "
								+ hour
								+ ":" + (minute < 10 ? "0" + minute : minute)
								: year + "-" + month
										+ "-" + (day < 10 ? "0" + day : day)
										+ " " + hour + ":"
										+ (minute < 10 ? "0" + minute : minute));

						// "面议" is sent as -1. Any other price text ("<n>元") loses its last
						// character.
						String jiage = tv_money.getText().toString();
						if (jiage.equals("面议")) {
							jiage = "-1";
						} else {
							jiage = jiage.substring(0, jiage.length() - 1);
						}
						String addres = null;
						// A null zname, or the literal text "null", is sent as "无".
						if (zname != null && !zname.equals("null")) {
							addres = zname;
						} else {
							addres = "无";
						}
						// Location goes as latitude and longitude joined by ";", and the saved
						// useraddress defaults to an empty string.
						String neworder = StringFactory.putOrder(
								AppConstant.userID, fix_pro_item_id, jiage,
								communityid, AppConstant.mylat + ";"
										+ AppConstant.mylon,
								sp.getString("useraddress", ""), ordertime,
								addres, fix_pro_id, et_tip.getText().toString());
						// JSONObject.put declares JSONException. Any failure here is only printed,
						// so ShowOrder is not opened and the user gets no message.
						try {
							String encode = Base64.encode(neworder);
							JSONObject json = new JSONObject();
							// The encoded payload goes in "object" beside the token and user id.
							// ShowOrder receives this JSON with AppConstant.conn appended, as the
							// "req" extra.
							json.put("type", "110");
							json.put("command", "11004");
							json.put("token", AppConstant.userTOKEN);
							json.put("user_id", AppConstant.userID);
							json.put("object", encode);
							Intent intent = new Intent(NewOrder.this,
									ShowOrder.class);
							intent.putExtra("from", "neworder");
							intent.putExtra("ordertitle", ordertitle);
							intent.putExtra("ordermoney", ordermoney);
							intent.putExtra("addres", addres);
							intent.putExtra("ordertime", ordertime);
							Log.i("Main", "ordertime:::::::" + ordertime);
							intent.putExtra("beizhu", et_tip.getText()
									.toString());
							intent.putExtra("req", json.toString()
									+ AppConstant.conn);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * Keeps the static month and day and selectDay current, and rebuilds the date label
	 * zero-padded. selectDay is what OK compares with today.
	 */
	DatePicker.OnChangeListener dp_onchangelistener = new DatePicker.OnChangeListener() {

		@Override
		public void onChange(int month, int day) {
			NewOrder.month = month;
			NewOrder.day = day;
			selectDay = day;
			selectDate = (month < 10 ? "0" + month : month) + "月"
					+ (day < 10 ? "0" + day : day) + "日";
		}
	};

	/**
	 * Copies the wheels into selectHour and selectMinute for the past-time check, and into
	 * selectTime as "H:mm", so hour 9 and minute 5 give "9:05".
	 */
	TimePicker.OnChangeListener tp_onchangelistener = new TimePicker.OnChangeListener() {

		@Override
		public void onChange(int hour, int minute) {
			NewOrder.hour = hour;
			NewOrder.minute = minute;
			selectTime = hour
					+ ":"
					+ (minute < 10 ? "0" + minute : minute);
			selectHour = hour;
			selectMinute = minute;
		}
	};

	/**
	 * Both lifecycle overrides only defer to BaseActivity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
