/*
 * Runs the app's main screen with three tabs: repair services, neighbor help tasks and the user's
 * own menu. Every server request is a JSON object (type, command, token, user id and a Base64
 * payload) sent through NettyClient. Every reply comes back as a "BC_Center" broadcast, which
 * regBroadcast dispatches by command on the UI thread. Startup is a chain: onCreate asks for 5001,
 * whose reply fills the profile and asks for 11006, whose reply builds the task adapter and asks
 * for 4017, whose reply adds the ad header and starts the 4021 task refresh, whose reply in turn
 * asks for 11001 service types. Task pages reach the list through the lv_load handler, which
 * either replaces or appends to messagelist, the list the adapter shows.
 */
package com.m3.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.m3.acivity.puttask.PutTask;
import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.activity.fix.ChooseServiceItemActivity;
import com.m3.activity.fix.OrderCenter;
import com.m3.activity.fix.WaitingOrder;
import com.m3.activity.main.help.Leifeng;
import com.m3.activity.main.help.NearLocation;
import com.m3.activity.me.Mydescribe;
import com.m3.activity.me.Yaoqing;
import com.m3.activity.me.notification.Messages;
import com.m3.activity.me.set.Setting;
import com.m3.activity.me.task.RenwuHistory;
import com.m3.activity.me.usermsg.Geren;
import com.m3.activity.me.wallet.Qianbao;
import com.m3.activity.task.TaskShow;
import com.m3.baseadapter.HorizontalListViewAdapter;
import com.m3.baseadapter.TasklistAdapter;
import com.m3.constant.AppConstant;
import com.m3.pojo.Ads;
import com.m3.pojo.Fixtype;
import com.m3.pojo.Task;
import com.m3.pojo.User;
import com.m3.tools.AnimateFirstDisplayListener;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.m3.view.AutoListView;
import com.m3.view.CycleViewPager;
import com.m3.view.HorizontalListView;
import com.m3.view.MyDialog;
import com.m3.view.ViewFactory;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sky.netty.NettyClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SdCardPath", "NewApi" })
public class Center extends BaseActivity implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {

	// Static handles to the running screen. s_context is cleared before some child screens start
	// and set again in onResume, onRestart and onActivityResult; setNotWorker builds its dialog
	// from it.
	public static Activity instance = null;
	private ImageLoader imageLoader;
	public static Context s_context;
	public static User user2;
	private DisplayImageOptions options;

	private List<Task> messagelist;

	private TabHost tabhost;
	private ImageView img_me_head;
	private TextView tv_me_name;
	private TextView tv_me_number;
	// True once the ad header view is in lv_help. It blocks a second header in addHead and shifts
	// item positions by one in the list click listener.
	private boolean hashead;
	private User user;
	private TextView help_title;
	private TextView help_tip;
	private AutoListView lv_help;
	private TasklistAdapter myadapter;
	// Picks which toast lv_load shows for a message without data, and is cleared after the timeout
	// toast.
	private boolean time;
	private RelativeLayout rela_neworder;
	private ProgressDialog dialog;
	private String zname;
	private String address;
	private String city;
	private Button bt_put;
	private PopupWindow mPopupWindow;
	// Set by the maintainer button so that the next 5001 reply switches between worker and
	// resident mode; other 5001 replies leave the mode alone.
	private boolean isClicked = false;
	private Button bt_maintainer;
	private Button bt_nerbour;
	// Tip texts built in addfixHead from the 11006 reply. setWorker shows the order count and the
	// neighbor button shows the worker count.
	private String count_worker;
	private String count_order;
	private String communityid;
	private TextView tv_tip;
	// Time of the last back press that showed the exit toast, compared against in onKeyDown.
	private long exitTime;
	private ArrayList<Task> mes;
	// Page counter for the 4022 load-more request. Each refresh resets it to 1 and each load-more
	// raises it by one first, so the first load after a refresh sends 2.
	private int flag;
	private int what;
	private String usercode;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private BroadcastReceiver bcReceiver;
	private HorizontalListView hListView;
	private String[] titles;
	private String[] urls;
	private HorizontalListViewAdapter hListViewAdapter;
	private List<Fixtype> fixtypes;
	private RelativeLayout rela_ordercenter;

	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center);
		// The loader is initialised here for the profile picture; these options show the default
		// photo while loading, for an empty URL and on failure.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.photo)
				.showImageForEmptyUri(R.drawable.photo)
				.showImageOnFail(R.drawable.photo).cacheInMemory(true)
				.cacheOnDisc(true).build();

		// The dialog stays up until lv_load gets its first task page, which dismisses it and nulls
		// it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中，累死宝宝了……");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
		instance = this;
		Center.s_context = this;
		AppConstant.s_context = this;
		// The receiver is registered before any request goes out, so the first reply already has a
		// listener.
		regBroadcast();
		zname = "";
		initView();
		getUserInfo();
		what = 1;
		// messagelist is still empty here, so getData(1) only raises flag and sends nothing; the
		// first page comes from the 4021 request at the end of the startup chain.
		loadData(1);
	}

	// Requests the service type list (11001). It is called after each 4021 reply, so every task
	// refresh also rebuilds the horizontal service strip through addFix.
	private void getFixtype() {
		String str_content = StringFactory.connectstr_NOINPUT("11001");
		try {
			String requContent = Base64.encode(str_content);
			JSONObject object = new JSONObject();
			object.put("type", "110");
			object.put("command", "11001");
			object.put("token", AppConstant.userTOKEN);
			object.put("user_id", AppConstant.userID);
			object.put("object", requContent);
			// AppConstant.conn is appended after the JSON text, as in every request sent from this
			// class.
			NettyClient.sendMsg((object.toString() + AppConstant.conn)
					.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Runs getData on a new thread for each call; replies come back through the broadcast
	// receiver, not from this thread.
	private void loadData(final int what) {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				getData(what);
			}
		}).start();
	}

	// Finds the views, builds the three tabs and attaches every click handler. It also creates
	// messagelist, which getData and the list handlers read, so it must run before loadData.
	@SuppressLint({ "InflateParams", "ResourceAsColor", "NewApi",
			"ClickableViewAccessibility" })
	private void initView() {
		bt_put = (Button) this.findViewById(R.id.bt_put);
		lv_help = (AutoListView) this.findViewById(R.id.lv_help);
		tabhost = (TabHost) findViewById(R.id.tabhost_center);
		img_me_head = (ImageView) this.findViewById(R.id.img_me_head);
		tv_me_name = (TextView) this.findViewById(R.id.tv_me_name);
		tv_me_number = (TextView) this.findViewById(R.id.tv_me_number);
		RelativeLayout img_turn_me = (RelativeLayout) this
				.findViewById(R.id.img_turn_me);
		RelativeLayout img_me_renwu = (RelativeLayout) this
				.findViewById(R.id.img_me_renwu);
		RelativeLayout img_me_qianbao = (RelativeLayout) this
				.findViewById(R.id.img_me_qianbao);
		RelativeLayout img_me_xiaoxi = (RelativeLayout) this
				.findViewById(R.id.img_me_xiaoxi);
		RelativeLayout img_me_shezhi = (RelativeLayout) this
				.findViewById(R.id.img_me_shezhi);
		RelativeLayout img_me_pingjia = (RelativeLayout) this
				.findViewById(R.id.img_me_pingjia);
		RelativeLayout img_me_yaoqing = (RelativeLayout) this
				.findViewById(R.id.img_me_yaoqing);
		help_title = (TextView) this.findViewById(R.id.help_tv);
		help_tip = (TextView) this.findViewById(R.id.help_tip);
		bt_maintainer = (Button) this.findViewById(R.id.bt_maintainer);
		bt_nerbour = (Button) this.findViewById(R.id.bt_nerbour);
		rela_neworder = (RelativeLayout) this.findViewById(R.id.rela_neworder);
		rela_ordercenter = (RelativeLayout) this
				.findViewById(R.id.rela_ordercenter);
		tv_tip = (TextView) findViewById(R.id.tv_fix_tip);
		hListView = (HorizontalListView) findViewById(R.id.horizon_listview);
		// The new-order row starts hidden because resident mode is the default until a 5001 reply
		// with isClicked set turns on worker mode.
		rela_neworder.setVisibility(View.GONE);
		help_tip.setVisibility(View.INVISIBLE);

		// Each tab indicator is its own inflated tab_mini view. Its label and icon are kept as
		// finals so the tab change listener can recolor all three.
		View fix = LayoutInflater.from(this).inflate(R.layout.tab_mini, null);
		final TextView text_fix = (TextView) fix.findViewById(R.id.tab_label2);
		final ImageView img_fix = (ImageView) fix.findViewById(R.id.tab_img2);
		img_fix.setBackgroundResource(R.drawable.down_button_repair_0);
		text_fix.setText("修");
		text_fix.setTextColor(getResources().getColor(R.color.blue));

		View huzhu = LayoutInflater.from(this).inflate(R.layout.tab_mini, null);
		final TextView text_help = (TextView) huzhu
				.findViewById(R.id.tab_label2);
		final ImageView img_help = (ImageView) huzhu
				.findViewById(R.id.tab_img2);
		img_help.setBackgroundResource(R.drawable.down_button_help_1);
		text_help.setText("互助");
		text_help.setTextColor(getResources().getColor(R.color.gray));

		View wo = LayoutInflater.from(this).inflate(R.layout.tab_mini, null);
		final TextView text_me = (TextView) wo.findViewById(R.id.tab_label2);
		final ImageView img_me = (ImageView) wo.findViewById(R.id.tab_img2);
		img_me.setBackgroundResource(R.drawable.down_button_me_1);
		text_me.setText("我");
		text_me.setTextColor(getResources().getColor(R.color.gray));

		tabhost.setup();
		tabhost.addTab(tabhost.newTabSpec("修").setIndicator(fix)
				.setContent(R.id.tab_fix));
		tabhost.addTab(tabhost.newTabSpec("互助").setIndicator(huzhu)
				.setContent(R.id.tab_help));
		tabhost.addTab(tabhost.newTabSpec("我").setIndicator(wo)
				.setContent(R.id.tab_me));

		messagelist = new ArrayList<Task>();
		// On each switch the chosen tab gets the blue label and the _0 icon, and the others get
		// gray and _1. Only the help branch also resets the plus button image.
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				if (tabId.equals("我")) {
					text_help.setTextColor(getResources().getColor(R.color.gray));
					img_help.setBackgroundResource(R.drawable.down_button_help_1);
					text_fix.setTextColor(getResources().getColor(R.color.gray));
					img_fix.setBackgroundResource(R.drawable.down_button_repair_1);
					text_me.setTextColor(getResources().getColor(R.color.blue));
					img_me.setBackgroundResource(R.drawable.down_button_me_0);
				} else if (tabId.equals("修")) {
					text_help.setTextColor(getResources().getColor(R.color.gray));
					img_help.setBackgroundResource(R.drawable.down_button_help_1);
					text_fix.setTextColor(getResources().getColor(R.color.blue));
					img_fix.setBackgroundResource(R.drawable.down_button_repair_0);
					text_me.setTextColor(getResources().getColor(R.color.gray));
					img_me.setBackgroundResource(R.drawable.down_button_me_1);
				} else {
					bt_put.setBackgroundResource(R.drawable.cener_plus);
					text_help.setTextColor(getResources().getColor(
							R.color.blue));
					img_help.setBackgroundResource(R.drawable.down_button_help_0);
					text_fix.setTextColor(getResources().getColor(R.color.gray));
					img_fix.setBackgroundResource(R.drawable.down_button_repair_1);
					text_me.setTextColor(getResources().getColor(R.color.gray));
					img_me.setBackgroundResource(R.drawable.down_button_me_1);
				}

			}
		});

		rela_ordercenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Center.this, OrderCenter.class);
				intent.putExtra("zname", zname);
				intent.putExtra("address", address);
				// Request code 3 returns through onActivityResult, which re-requests 11006 on
				// RESULT_OK.
				startActivityForResult(intent, 3);
				Center.s_context = null;
			}
		});

		// 设置新单部分的跳转界面
		rela_neworder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Center.this, WaitingOrder.class);
				intent.putExtra("city", city);
				// Request code 2 is handled the same way as 3 in onActivityResult.
				startActivityForResult(intent, 2);
				Center.s_context = null;
			}

		});

		bt_maintainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag makes the following 5001 reply decide the mode: a worker gets
				// setWorker, anyone else gets the certification dialog.
				isClicked = true;
				sendShifu();
			}
		});

		// 维修部分滑动列表的点击事件
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Center.this,
						ChooseServiceItemActivity.class);
				// titles and fixtypes are both built from the same list in addFix, so one position
				// indexes both.
				intent.putExtra("title", titles[position]);
				intent.putExtra("id", fixtypes.get(position).getId());
				intent.putExtra("zname", zname);
				intent.putExtra("address", address);
				intent.putExtra("communityid", communityid);
				startActivity(intent);
			}
		});

		bt_nerbour.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Returns to resident mode, the reverse of setWorker: the service strip is shown
				// again and the worker count becomes the tip.
				tv_tip.setText(count_worker);
				hListView.setVisibility(View.VISIBLE);
				bt_maintainer.setBackground(getResources().getDrawable(
						R.drawable.shape_container));
				bt_maintainer.setTextColor(getResources().getColor(R.color.white));
				bt_nerbour.setBackground(getResources().getDrawable(
						R.drawable.shape_neibour));
				bt_nerbour.setTextColor(getResources().getColor(R.color.blue));
				rela_neworder.setVisibility(View.GONE); // 这个是 我要维修 底部的下单
			}

		});

		img_me_yaoqing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Center.this, Yaoqing.class);
				// usercode stays null until the first 5001 reply has been parsed.
				intent.putExtra("code", usercode);
				startActivity(intent);
			}

		});

		img_me_xiaoxi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Center.this, Messages.class);
				startActivity(intent);
			}
		});

		img_me_pingjia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Center.this, Mydescribe.class);
				startActivity(intent);

			}
		});

		img_me_qianbao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Center.this, Qianbao.class);
				startActivity(intent);
				Center.s_context = null;
			}
		});

		img_me_renwu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Center.this, RenwuHistory.class);
				// user is null until the 5001 reply; the history opens without the balance then
				intent.putExtra("money", user == null ? null : user.getMoney());
				startActivity(intent);
			}

		});

		img_turn_me.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Center.this, Geren.class);
				// Request code 1 makes onActivityResult request user info again on RESULT_OK.
				startActivityForResult(intent, 1);
				Center.s_context = null;
			}

		});

		img_me_shezhi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Center.this, Setting.class);
				startActivity(intent);
			}

		});

		// Hides the empty-list tip while a finger is down and shows it on release if the list is
		// still empty. Returning false leaves scrolling and clicks to the list.
		lv_help.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				help_tip.setVisibility(View.INVISIBLE);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					help_tip.setVisibility(View.INVISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					if (messagelist.size() < 1) {
						help_tip.setVisibility(View.VISIBLE);
					}
					break;

				default:
					break;
				}

				return false;
			}
		});
		// Position 0 never opens a task. With the ad header present the position is first reduced
		// by one; then 0 and size+1 are ignored, and any other p opens messagelist.get(p - 1).
		// Example: three tasks and a header, tapping 2 becomes 1 and opens the first task, while
		// tapping 5 becomes 4, which equals size+1, so nothing opens.
		lv_help.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Task message;
				if (position == 0) {
					view.setBackgroundColor(Color.WHITE);
				} else {
					if (hashead) {
						position--;
					}
					if (position == 0 || position == messagelist.size() + 1) {
						view.setBackgroundColor(Color.WHITE);
					} else {
						message = messagelist.get(position - 1);
						// A null money value is replaced by an empty string on the list item
						// itself before the detail screen starts.
						if (message.getMoney() == null
								|| message.getMoney().equals("")) {
							message.setMoney("");
						}

						Intent intent = new Intent(Center.this, TaskShow.class);
						intent.putExtra("id", message.getId());
						startActivity(intent);
						myadapter.notifyDataSetChanged();
					}
				}
			}
		});

		bt_put.setOnClickListener(new View.OnClickListener() {
			@SuppressLint({ "InflateParams", "NewApi" })
			@Override
			public void onClick(View v) {
				// mPopupWindow doubles as the open flag. Non-null means the menu is showing, so a
				// second press closes it and restores the plus icon.
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					bt_put.setBackgroundResource(R.drawable.cener_plus);
					lv_help.setEnabled(true);
					tabhost.setEnabled(true);
					mPopupWindow = null;
				} else {
					v.setBackgroundResource(R.drawable.center_error);
					// scale converts dp to pixels; with 0 dp both offsets round to 0.
					final float scale = getResources().getDisplayMetrics().density;
					View popupWindow = LayoutInflater.from(Center.this)
							.inflate(R.layout.pop_put, null);
					// The popup fills the screen, so its root view works as a backdrop: a tap
					// outside the three entries reaches the root listener below and closes the
					// menu.
					mPopupWindow = new PopupWindow(popupWindow,
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					mPopupWindow.showAsDropDown(v, (int) (0 * scale + 0.5f),
							(int) (0 * scale + 0.5f));
					mPopupWindow.setFocusable(true);
					mPopupWindow.setOutsideTouchable(true);
					popupWindow.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mPopupWindow.isShowing()) {
								mPopupWindow.dismiss();
								bt_put.setBackgroundResource(R.drawable.cener_plus);
								lv_help.setEnabled(true);
								tabhost.setEnabled(true);
								mPopupWindow = null;
							}
						}
					});

					LinearLayout lin_fb = (LinearLayout) popupWindow
							.findViewById(R.id.lin_fabuxuqiu);
					LinearLayout lin_lf = (LinearLayout) popupWindow
							.findViewById(R.id.lin_leifeng);
					LinearLayout lin_fj = (LinearLayout) popupWindow
							.findViewById(R.id.lin_fujin);

					// Each entry first closes the menu with the same four steps as the plus
					// button, then opens its own screen.
					lin_lf.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (user == null) {// 用户信息（5001）还没到
								return;
							}
							mPopupWindow.dismiss();
							bt_put.setBackgroundResource(R.drawable.cener_plus);
							lv_help.setEnabled(true);
							tabhost.setEnabled(true);
							mPopupWindow = null;
							Intent intent = new Intent(Center.this,
									Leifeng.class);
							intent.putExtra("id", communityid);
							intent.putExtra("name", zname);
							intent.putExtra("userid", user.getId());
							intent.putExtra("nickname", user.getNickname());
							intent.putExtra("headimg", user.getHeadimgurl());
							startActivity(intent);
						}
					});

					lin_fb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (user == null) {// 用户信息（5001）还没到
								return;
							}
							mPopupWindow.dismiss();
							bt_put.setBackgroundResource(R.drawable.cener_plus);
							lv_help.setEnabled(true);
							tabhost.setEnabled(true);
							mPopupWindow = null;
							Intent intent = new Intent(Center.this,
									PutTask.class);
							intent.putExtra("money", user.getMoney());
							startActivity(intent);
							Center.s_context = null;
						}
					});

					// Unlike the other two entries, this one reads no user data, so it works
					// before the 5001 reply arrives.
					lin_fj.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mPopupWindow.dismiss();
							bt_put.setBackgroundResource(R.drawable.cener_plus);
							lv_help.setEnabled(true);
							tabhost.setEnabled(true);
							mPopupWindow = null;
							Intent intent = new Intent(Center.this,
									NearLocation.class);
							intent.putExtra("zname", zname);
							startActivity(intent);
						}
					});
				}
			}
		});
	}

	// Replies arrive with the raw reply JSON in the "response" extra. Handling moves to the UI
	// thread because each branch touches views.
	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				final String result = intent.getStringExtra("response");
		
				Center.this.runOnUiThread(new Runnable() {
					public void run() {
						if (result == null || result.equals("")) {
							Tool.showToast(Center.this,
									getString(R.string.neterror));
						}
						try {
							// A reply that does not parse, or has no command field, ends in the
							// catch below and is only logged.
							JSONObject jsonObject = new JSONObject(result);
							String command = jsonObject.getString("command");
							Log.i("Main", "command:::::" + command);

							// Each branch handles one step of the startup chain or a list page;
							// any other command is ignored.
							if (command.equals("5001")) {// 获取用户信息

								updateTitle(result);
								getlunbo();

							} else if (command.equals("4021")) {// 刷新任务列表
								refreshList(result);
								getFixtype();

							} else if (command.equals("4022")) {// 加载更多任务
								loadList(result);
							} else if (command.equals("4017")) {
								addHead(result);
								Load();
							} else if (command.equals("11001")) {
								addFix(result);
							} else if (command.equals("11006")) {
								addfixHead(result);
								// The adapter is rebuilt on every 11006 reply, including those
								// requested after returning from the order screens. The 4017
								// request sent next reruns the ad header and task refresh steps.
								myadapter = new TasklistAdapter(Center.this,
										messagelist, user.getId(), lv_help);
								lv_help.setAdapter(myadapter);
								lv_help.setOnRefreshListener(Center.this);
								lv_help.setOnLoadListener(Center.this);
								getHead();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_Center");
		registerReceiver(bcReceiver, intentToReceiveFilter);
	}

	// Asks for the repair tab's counts and ads (11006) for the user's city. city is set in
	// updateTitle; while it is still null, the concatenation puts the text "null" into the
	// payload.
	private void getlunbo() {
		String str_content = null;
		try {
			str_content = "os=android&city=" + city;
			JSONObject fixreq = new JSONObject();
			fixreq.put("type", "110");
			fixreq.put("command", "11006");
			fixreq.put("token", AppConstant.userTOKEN);
			fixreq.put("user_id", AppConstant.userID);
			fixreq.put("object", Base64.encode(str_content));
			NettyClient
					.sendMsg((fixreq.toString() + AppConstant.conn).getBytes());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 维修部分服务类型的列表显示
	private void addFix(String result) {
		// Rebuilds the service strip from an 11001 reply. titles and urls are parallel arrays in
		// fixtypes order; two types, for example, give arrays of length 2 and a two-item strip.
		try {
			JSONObject object = new JSONObject(result);
			String json = object.getString("object");
			json = Base64.decode(json);
			fixtypes = MessageTools.getFixtypes(json);

			titles = new String[fixtypes.size()];
			urls = new String[fixtypes.size()];

			for (int i = 0; i < fixtypes.size(); i++) {
				titles[i] = fixtypes.get(i).getName();
				urls[i] = fixtypes.get(i).getImgurl();

			}
			hListViewAdapter = new HorizontalListViewAdapter(
					getApplicationContext(), titles, urls);
			hListView.setAdapter(hListViewAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取维修服务的文字提示部分和滚动条部分
	private void addfixHead(String result) {

		try {
			
			JSONObject object = new JSONObject(result);
			String info = object.getString("object");
			// An empty object or the text "null" leaves the tips and the repair pager as they
			// were.
			if (info != null && !info.equals("") && !info.equals("null")) {
					
				JSONObject body = new JSONObject(Base64.decode(info));
				// A missing count key throws here, so neither tip nor pager is updated.
				count_worker = body.getString("count_worker");
				count_order = body.getString("count_order");
				// 设置提示语
				count_worker += "位师傅在等待您的召唤";
				count_order += "条维修需求待您抢单";
				// 师傅模式（显示新订单一栏）时提示待抢单数
				tv_tip.setText(rela_neworder.getVisibility() == View.VISIBLE ? count_order : count_worker);
				// 设置滚动条
				CycleViewPager cycleViewPager = (CycleViewPager) getFragmentManager()
						.findFragmentById(R.id.cycle_view_pager);
				ArrayList<Ads> ads=MessageTools.getfixAds(Base64.decode(info));
				Log.i("Main1", "ADS1:"+Base64.decode(info));
				// With more than one ad the pager cycles and its items open WebShow; a single ad
				// is shown still and takes no clicks.
				if (ads.size()>1) {
					setCycleViewPager(cycleViewPager,ads,true);
				}else {
					setCycleViewPager(cycleViewPager,ads,false);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Runs only until a header has been added. The header view is attached only when at least one
	// ad came back; with none, hashead stays false and the next 4017 reply tries again.
	@SuppressLint("InflateParams")
	private void addHead(String result) {
		if (!hashead) {
			try {
				String info = new JSONObject(result).getString("object");
				if (info == null || info.equals("") || info.equals("null")) {
				} else {
					View header = LayoutInflater.from(this).inflate(
							R.layout.abs, null);
					CycleViewPager cycleViewPager = (CycleViewPager) getFragmentManager()
							.findFragmentById(R.id.fragment_cycle_viewpager_content);
					// The help tab's ads are parsed with getAds, while the repair tab's ads use
					// getfixAds in addfixHead.
					ArrayList<Ads> ads=MessageTools.getAds(Base64.decode(info));
					Log.i("Main1", "ADS2:"+Base64.decode(info));
					if (ads.size()>1) {
						setCycleViewPager(cycleViewPager,ads,true);
					}else {
						setCycleViewPager(cycleViewPager,ads,false);
					}
					if (ads.size() > 0) {
						lv_help.addHeaderView(header);
						hashead = true;
					}
				}
			} catch (Exception e) {
				// Errors are only logged, so the caller's Load still runs and the task refresh
				// goes ahead without a header.
				Log.e("main", e.getMessage(), e);
			}
		}
	}

	// For more than one ad, the views wrap the list with copies of its ends: ads A, B, C give
	// views C, A, B, C, A, and cycling and auto-wheel are turned on. One ad gives a single view
	// and no ads give an empty view list. The 2000 ms interval and the centred indicator are set
	// in every case.
	private void setCycleViewPager(CycleViewPager cycleViewPager,
			ArrayList<Ads> ads,boolean clickable) {
		configImageLoader();
		List<ImageView> views = new ArrayList<ImageView>();
		if (ads.size()>1) {
			views.add(ViewFactory.getImageView(this, ads.get(ads.size() - 1).getImgurl()));
		}
		for (int i = 0; i < ads.size(); i++) {
			views.add(ViewFactory.getImageView(this, ads.get(i).getImgurl()));
		}
		if (ads.size()>1) {
			views.add(ViewFactory.getImageView(this, ads.get(0).getImgurl()));
			cycleViewPager.setCycle(true);
			cycleViewPager.setWheel(true);
		}
		if(clickable){
			cycleViewPager.setData(views, ads,
					new CycleViewPager.ImageCycleViewListener() {
						public void onImageClick(Ads info, int position,
								View imageView) {
							Intent intent = new Intent(Center.this, WebShow.class);
							intent.putExtra("url", info.getContent());
							startActivity(intent);
						}
					});
		}else{
			cycleViewPager.setData(views, ads, null);
		}
		cycleViewPager.setTime(2000);// 滚动时间间隔
		cycleViewPager.setIndicatorCenter();// 设置指示器居中
	}

	// Requests the help tab's ads (4017); the empty string it returns is ignored by the caller.
	private String getHead() {
		String str_content = StringFactory.connectstr_NOINPUT("4017");
		try {
			JSONObject req = new JSONObject();
			req.put("type", "106");
			req.put("command", "4017");
			req.put("token", AppConstant.userTOKEN);
			req.put("user_id", AppConstant.userID);
			req.put("object", Base64.encode(str_content));
			NettyClient.sendMsg((req.toString() + AppConstant.conn).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	// Keeps only tasks whose isdisplay is "1" by copying the parsed list, clearing it and adding
	// back the matches. The filtered page goes to lv_load with what 1 so it is appended; a page of
	// five with two hidden posts three tasks.
	private void loadList(String result) {
		Map<String, List> map = new HashMap<String, List>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String json = jsonObject.getString("object");
			json = Base64.decode(json);
			List<Task> tasks = MessageTools.getTask(json);
			Log.i("main2", "task::::::" + tasks.toString());
			ArrayList<Task> newmes = new ArrayList<Task>();
			for (Task mess : tasks) {
				newmes.add(mess);
			}
			tasks.clear();
			for (int i = 0; i < newmes.size(); i++) {
				if (newmes.get(i).getIsdisplay().equals("1")) {
					tasks.add(newmes.get(i));
				}
			}
			map.put("messagelist", tasks);
			Message msg = new Message();
			msg.what = 1;// 加载更多：接在列表后
			msg.obj = map;
			lv_load.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Same filtering as loadList, but posted with what 0 so it replaces the list.
	private void refreshList(String result) {
		Map<String, List> map = new HashMap<String, List>();

		try {
			JSONObject jsonObject = new JSONObject(result);
			String json = jsonObject.getString("object");
			json = Base64.decode(json);
			List<Task> tasks = MessageTools.getTask(json);
			ArrayList<Task> newmes = new ArrayList<Task>();
			for (Task mess : tasks) {
				newmes.add(mess);
			}
			tasks.clear();
			for (int i = 0; i < newmes.size(); i++) {
				if (newmes.get(i).getIsdisplay().equals("1")) {
					tasks.add(newmes.get(i));
				}
			}
			map.put("messagelist", tasks);
			Message msg = new Message();
			msg.what = 0;// 刷新：替换列表
			msg.obj = map;
			lv_load.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// what 1 builds a load-more (4022) request keyed on the last task's refresh time; any other
	// value sends a fresh 4021 request for AppConstant.communityID.
	@SuppressLint("SimpleDateFormat")
	public Map<String, List> getData(int what) {
		Map<String, List> map = new HashMap<String, List>();
		try {
			if (what == 1) {
				flag++;
				ArrayList<Date> times = new ArrayList<Date>();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// An empty list sends nothing, so a load-more before the first page only raises
				// flag.
				if (messagelist.size() != 0) {
					for (int i = 0; i < messagelist.size(); i++) {
						// Every refresh time is parsed, and one that doesn't match the yyyy-MM-dd
						// HH:mm:ss pattern throws and cancels the request. Only the last date is
						// sent: if the last task shows 2020-01-01 09:10:00, the request carries
						// that time and the current flag.
						String refreshtime = messagelist.get(i)
								.getRefreshtime();
						Date date = new Date();
						date = sdf.parse(refreshtime);
						times.add(date);
					}
					String time = "";
					if (times.size() != 0) {
						time = sdf.format(times.get(times.size() - 1));
						JSONObject req = new JSONObject();
						req.put("type", "106");
						req.put("command", "4022");
						req.put("token", AppConstant.userTOKEN);
						req.put("user_id", AppConstant.userID);
						req.put("object", Base64.encode(StringFactory
								.connectstr_GetTask_Nearly(
										AppConstant.communityID, time, flag)));
						NettyClient.sendMsg((req.toString() + AppConstant.conn)
								.getBytes());
					}
				}
			} else {
				// A refresh resets paging, so the next load-more asks for page 2.
				flag = 1;
				JSONObject req = new JSONObject();
				req.put("type", "106");
				req.put("command", "4021");
				req.put("token", AppConstant.userTOKEN);
				req.put("user_id", AppConstant.userID);
				req.put("object", Base64
						.encode(StringFactory
								.connectstr_GetTask_Nearly_Nolocal(AppConstant.communityID)));
				NettyClient.sendMsg((req.toString() + AppConstant.conn)
						.getBytes());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		map.put("messagelist", mes);
		return map;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity close the put menu first, with the same restore steps as
		// its buttons.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			bt_put.setBackgroundResource(R.drawable.cener_plus);
			lv_help.setEnabled(true);
			tabhost.setEnabled(true);
			mPopupWindow = null;
		}
		return super.onTouchEvent(event);
	}

	@SuppressLint("HandlerLeak")
	private Handler lv_load = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				if (time) {
					Tool.showToast(Center.this,
							getString(R.string.timeover_error));
					time = false;
				} else {
					Tool.showToast(Center.this,
							getString(R.string.Location_error));
				}
			} else {
				Map<String, List> map = (Map<String, List>) msg.obj;
				ArrayList<Task> task = (ArrayList<Task>) map.get("messagelist");
				switch (msg.what) {
				case 0:
					lv_help.onRefreshComplete();
					messagelist.clear();
					messagelist.addAll(task);
					break;
				case 1:
					lv_help.onLoadComplete();
					messagelist.addAll(task);
					break;
				}
				// setResultSize gets the size of the page just received, not of the whole list.
				lv_help.setResultSize(task.size());
				// Dismissed only once: the first page closes the startup dialog and nulls it.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (messagelist.size() > 0) {
					help_tip.setVisibility(View.INVISIBLE);
				} else {
					help_tip.setVisibility(View.VISIBLE);
				}
				// myadapter stays null until the 11006 reply, so a page that arrives earlier is
				// stored but not drawn until the adapter is set.
				if (myadapter != null) {
					myadapter.notifyDataSetChanged();
				}
			}
		};
	};

	// Back must be pressed twice within 2000 ms to quit. A press at 0 ms shows the toast and
	// stores the time; a press at 1500 ms finishes and exits the process; one at 2500 ms shows the
	// toast again instead.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Tool.showToast(this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// Pull-to-refresh and load-more both go through loadData, and their replies come back as 4021
	// and 4022.
	@Override
	public void onRefresh() {
		what = 0;
		loadData(0);
	}

	@Override
	public void onLoad() {
		what = 1;
		loadData(1);
	}

	@Override
	protected void onRestart() {
		// Coming back to this screen requests user info again; isClicked is false then, so the
		// reply refreshes the profile without changing the mode.
		super.onRestart();
		what = 0;
		Center.s_context = this;
		getUserInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("Main", "requestCode:" + requestCode + "resultCode:"
				+ resultCode);
		// Only RESULT_OK reloads. Code 1 requests 5001 again; codes 2 and 3 request 11006, which
		// also rebuilds the adapter and reruns the 4017 and 4021 steps.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Center.s_context = this;
				getUserInfo();
				Log.i("Main", "5001---------Geren");
				break;
			case 2:
				Center.s_context = this;
				getlunbo();
				Log.i("Main", "11006---------2");
				break;
			case 3:
				Center.s_context = this;
				getlunbo();
				Log.i("Main", "11006---------3");
				break;

			default:
				break;
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Center.s_context = this;
		// Picks up a community name changed elsewhere in AppConstant and retitles the help tab; an
		// empty name keeps the current title.
		if (!TextUtils.isEmpty(AppConstant.communityNAME)) {
			if (!AppConstant.communityNAME.equals(zname)) {
				zname = AppConstant.communityNAME;
				help_title.setText("邻帮到家(" + zname + ")");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// Starts a 4021 refresh and clears the list now. The handler clears it again when the page
	// arrives, so the list stays empty in between.
	private void Load() {
		loadData(0);
		if (messagelist != null) {
			messagelist.clear();
		}
	}

	// Requests the user profile (5001); the reply goes to updateTitle and then to getlunbo.
	private void getUserInfo() {
		String str_content = StringFactory.connectstr_NOINPUT("5001");
		try {
			String requContent = Base64.encode(str_content);
			JSONObject object = new JSONObject();
			object.put("type", "105");
			object.put("command", "5001");
			object.put("token", AppConstant.userTOKEN);
			object.put("user_id", AppConstant.userID);
			object.put("object", requContent);
			NettyClient.sendMsg((object.toString() + AppConstant.conn)
					.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Sends the same 5001 request as getUserInfo; the maintainer button sets isClicked first so
	// that this reply decides the mode.
	public void sendShifu() {
		String str_content = StringFactory.connectstr_NOINPUT("5001");
		try {
			String requContent = Base64.encode(str_content);
			JSONObject object = new JSONObject();
			object.put("type", "105");
			object.put("command", "5001");
			object.put("token", AppConstant.userTOKEN);
			object.put("user_id", AppConstant.userID);
			object.put("object", requContent);
			NettyClient.sendMsg((object.toString() + AppConstant.conn)
					.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateTitle(String result) {
		if (result == null || result.equals("")) {
			Tool.showToast(this, getString(R.string.neterror));
		} else {
			try {
				JSONObject object = new JSONObject(result);
				String json = object.getString("object");
				// The parsed user is stored before the mode check, so worker mode follows the
				// fresh reply.
				user = MessageTools.getMine(Base64.decode(json));
				if (isClicked) {
					isClicked = false;
					if (user.isWorker()) {
						setWorker();
					} else {
						setNotWorker();
					}
				}
				AppConstant.PHONE = user.getTelephone();
				usercode = user.getCode();
				imageLoader.displayImage(user.getHeadimgurl(), img_me_head,
						options, animateFirstListener);
				AppConstant.headImgurl = user.getHeadimgurl();

				tv_me_name.setText(user.getNickname());
				AppConstant.myName = user.getNickname();
				tv_me_number.setText("ID ："
						+ user.getId());

				// Only the first entry of list_community is read. An empty list throws here after
				// the profile views are already filled, leaving address, community and city as
				// they were.
				JSONObject community = new JSONObject(Base64.decode(json))
						.getJSONArray("list_community").getJSONObject(0);
				address = user.getAddress();
				zname = community.getString("name");
				communityid = community.getString("id");
				// getData reads AppConstant.communityID for both 4021 and 4022, so task requests
				// use the community set here.
				AppConstant.communityID = communityid;
				city = community.getString("city");
				// The name may arrive as the text "null"; that or an empty name gives the plain
				// title.
				if (zname.equals("null") || zname.equals("")) {
					help_title.setText("邻帮到家");
				} else {
					help_title.setText("邻帮到家(" + zname + ")");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate.
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		super.onDestroy();
	}

	// Sets up the loader for ad images with a rotation placeholder for loading, empty URLs and
	// failures, MD5-based disk cache names and last-in-first-out task order.
	private void configImageLoader() {
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.rotation_placeholder)
				.showImageForEmptyUri(R.drawable.rotation_placeholder)
				.showImageOnFail(R.drawable.rotation_placeholder)
				.cacheInMemory(true).cacheOnDisc(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	// Worker mode: hides the service strip, shows the new-order row with the pending order count,
	// and swaps the two buttons' styles.
	private void setWorker() {
		tv_tip.setText(count_order);
		hListView.setVisibility(View.GONE);
		bt_nerbour.setBackground(getResources().getDrawable(
				R.drawable.shape_container));
		bt_nerbour.setTextColor(getResources().getColor(R.color.white));
		bt_maintainer.setBackground(getResources().getDrawable(
				R.drawable.shape_neibour));
		bt_maintainer.setTextColor(getResources().getColor(R.color.blue));
		rela_neworder.setVisibility(View.VISIBLE);
	}

	@SuppressLint("NewApi")
	private void setNotWorker() {
		// Shows the certification prompt. Confirm places a call with the CALL action and cancel
		// only closes the dialog.
		MyDialog.Builder builder = new MyDialog.Builder(s_context);
		builder.setMessage("请拔打电话 4000123456 进行认证。");
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						Intent phoneIntent = new Intent("android.intent.action.CALL",
								Uri.parse("tel:" + "4000123456"));
						startActivity(phoneIntent);

					}
				});
		builder.create().show();
	}
}
