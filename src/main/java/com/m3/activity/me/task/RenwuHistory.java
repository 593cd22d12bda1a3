/*
 * Shows the user's task history in two tabs, one for tasks they published and one for tasks they
 * helped others with, each a paged list with pull-to-refresh and load-more. loadData records
 * whether the request is a refresh or a load-more, waits 700 ms on a worker thread, then getData
 * sends a Base64-wrapped JSON request over NettyClient. Command 5013 is sent for the published tab
 * and 5014 for the helped tab. Replies come back as a "BC_Renwuhistory" broadcast. The receiver
 * routes each reply by command to updateMytask, updateTrtask or deleteTask, and the first two hand
 * the parsed list to a Handler that replaces or appends rows. The shared fields what, flag and
 * ismine connect the request side to the reply side, so they must reflect the latest request when
 * the reply arrives.
 */
package com.m3.activity.me.task;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.activity.task.TaskShow;
import com.m3.baseadapter.HistoryAdapter;
import com.m3.baseadapter.HistoryTarenAdapter;
import com.m3.constant.AppConstant;
import com.m3.pojo.History;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.m3.view.AutoListView;
import com.m3.view.MyDialog;
import com.sky.netty.NettyClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RenwuHistory extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	/**
	 * Backing list for tarenAdapter on the helped-others tab. It is changed only in trhandler and
	 * then the adapter is notified.
	 */
	private List<History> trhistory = new ArrayList<History>();
	/**
	 * Backing list for adapter on the published tab. A refresh replaces its contents and a
	 * load-more appends to them.
	 */
	private List<History> history = new ArrayList<History>();
    public static Context s_context;
    private HistoryAdapter adapter;
    private HistoryTarenAdapter tarenAdapter;
    private AutoListView lv_renwu;
    private AutoListView lv_trrenwu;
    /**
     * Holds 0 for refresh and 1 for load-more. It is written by loadData and read later in
     * updateMytask and updateTrtask when the reply arrives, so it describes the most recent
     * request rather than the one being answered.
     */
    private int what;// 刷新或者加载
    /**
     * True while the published tab is active. getData uses it to pick the command, and both
     * item-click listeners use it to pick which list to index.
     */
    private boolean ismine;
    /**
     * Page number sent with each request. It is reset to 1 on refresh and incremented on
     * load-more, so a refresh followed by two loads sends pages 1, 2 and 3.
     */
    private int flag = 0;
    private BroadcastReceiver bcReceiver;
    @SuppressLint("HandlerLeak")
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj == null) {
                Tool.showToast(RenwuHistory.this, getString(R.string.Location_error));
            }
            // The list here comes from updateMytask as msg.obj.
            List<History> result = (List<History>) msg.obj;
            // msg.what carries the value of what from when the reply was parsed: 0 clears and
            // refills, 1 appends.
            switch (msg.what) {
                case 0:
                    // 刷新
                    lv_renwu.onRefreshComplete();
                    history.clear();
                    history.addAll(result);

                    break;
                case 1:
                    // 加载更多
                    lv_renwu.onLoadComplete();
                    history.addAll(result);

                    break;
                default:
                    break;
            }
            // Passes the size of this page only, not the running total of the list.
            lv_renwu.setResultSize(result.size());
            adapter.notifyDataSetChanged();
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler trhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj == null) {
                Tool.showToast(RenwuHistory.this, getString(R.string.Location_error));
            }
            List<History> result = (List<History>) msg.obj;
            switch (msg.what) {
                case 0:
                    // 刷新
                    lv_trrenwu.onRefreshComplete();
                    trhistory.clear();
                    trhistory.addAll(result);

                    break;
                case 1:
                    // 加载更多
                    lv_trrenwu.onLoadComplete();
                    trhistory.addAll(result);

                    break;
                default:
                    break;
            }
            lv_trrenwu.setResultSize(result.size());
            tarenAdapter.notifyDataSetChanged();
        }
    };
    /**
     * The user's balance taken from the launching intent's "money" extra and forwarded to
     * AddmMoney as "usermoney".
     */
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renwu);
        Tool.updateApp();
        s_context = this;
        AppConstant.s_context = this;
        // The receiver is registered before initView triggers the first load, so the first reply
        // cannot arrive before anything is listening.
        regBroadcast();
        ismine = true;
        initView();// 初始化
    }

    // 接收广播
    private void regBroadcast() {
        bcReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String result = intent.getStringExtra("response");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is shown, but parsing still runs afterwards, and any resulting
                        // exception lands in the catch blocks below.
                        if (result == null || result.equals("")) {
                            Tool.showToast(RenwuHistory.this,
                                    getString(R.string.neterror));
                        }
                        JSONObject json;
                        try {
                            json = new JSONObject(result);
                            String command = json.getString("command");
                            // 5013 answers a published-tasks page, 5014 a helped-tasks page and
                            // 5015 an end-task request. Any other command is ignored.
                            if (command.equals("5013")) {
                                updateMytask(result);
                            } else if (command.equals("5014")) {
                                updateTrtask(result);
                            }else if (command.equals("5015")) {
                                deleteTask(result);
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
        // The action string must match the one used by whatever broadcasts the server replies.
        intentToReceiveFilter.addAction("BC_Renwuhistory");
        registerReceiver(bcReceiver, intentToReceiveFilter);

    }

	/**
	 * Handles the reply to an end-task request. Only when StringFactory.judgeResult accepts the
	 * decoded object is the first page reloaded, for whichever tab is current. An empty decoded
	 * object or empty reply shows a network error instead.
	 */
	private void deleteTask(String result) {
		if (result != null && !result.equals("")) {
            try {
                if (Base64.decode(new JSONObject(result).getString("object")).equals("")) {
                    Tool.showToast(RenwuHistory.this,
                            getString(R.string.neterror));
                } else {
                    if (StringFactory.judgeResult(Base64.decode(new JSONObject(result).getString("object")))) {
                    	loadData(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Tool.showToast(RenwuHistory.this, getString(R.string.neterror));
        }
		
	}
	/**
	 * 我帮助别人的任务
	 * 
	 * @param result
	 */
	private void updateTrtask(String result) {
		
			// Runs on the UI thread via runOnUiThread, yet still posts through trhandler, so the
			// list changes on a later pass of the message loop.
			try {
				List<History> histories = new ArrayList<History>();
				JSONObject jresult = new JSONObject(result);
				String jobject = jresult.getString("object");
				// When the object is missing or empty, the method returns before posting, so
				// trhandler does not run for this reply.
				if (jobject == null || jobject.equals("")) {
					return;
				}
				// If the decoded text is empty, histories stays an empty list and is still posted,
				// which empties the list on a refresh.
				if (!Base64.decode(jobject).equals("")) {
					histories = MessageTools.gettrHistory(Base64.decode(jobject));
				}
				Message msg = trhandler.obtainMessage();
				// Reads the field what as it stands now, so a newer loadData call made before this
				// reply changes how the reply is applied.
				msg.what = what;
				msg.obj = histories;
				trhandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}

	/**
	 * 我发布的任务
	 * 
	 * @param result
	 */
	private void updateMytask(String result) {
		try {
			List<History> histories = new ArrayList<History>();
			JSONObject jsonobject = new JSONObject(result);
			String jobject = jsonobject.getString("object");
			if (jobject == null || jobject.equals("")) {
				return;
			}
			if (!Base64.decode(jobject).equals("")) {
				histories = MessageTools.getHistory(Base64.decode(jobject));
				// Logs the parsed published tasks under the tag "DB".
				Log.i("DB","TASK:"+histories.toString());
			}
			Message msg = myhandler.obtainMessage();
			msg.what = what;
			msg.obj = histories;
			myhandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param what
	 *            加载更多还是刷新
	 */
	private void loadData(final int what) {
		// The mode is stored before the thread starts so the reply path sees the right value even
		// if the reply is quick.
		this.what = what;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The 700 ms pause happens on the worker thread, so the screen stays
					// responsive while it waits.
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getData(what);
			}
		}).start();
	}

	public void getData(int what) {
		if (ismine) {
			// Both tabs share this counter. Switching tabs calls loadData(0), which puts it back
			// to 1 before the other tab's first page is requested.
			flag = what == 1 ? flag + 1 : 1;
			try {
				// The page request string is Base64-encoded into "object" inside an envelope with
				// type 105, the command, the token and the user id. AppConstant.conn is appended
				// after the JSON text before the bytes are sent.
				String object = Base64.encode(StringFactory.connectstr_Mytask(flag));
				JSONObject json = new JSONObject();
				json.put("type", "105");
				json.put("command", "5013");
				json.put("token", AppConstant.userTOKEN);
				json.put("user_id", AppConstant.userID);
				json.put("object", object);
				NettyClient
						.sendMsg((json.toString() + AppConstant.conn).getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Same envelope as the published branch, but it uses the related-task request string
			// and command 5014, which routes the reply to updateTrtask.
			flag = what == 1 ? flag + 1 : 1;
			try {
				String object = Base64.encode(StringFactory.connectstr_Relatetask(flag));
				JSONObject json = new JSONObject();
				json.put("type", "105");
				json.put("command", "5014");
				json.put("token", AppConstant.userTOKEN);
				json.put("user_id", AppConstant.userID);
				json.put("object", object);
				NettyClient
						.sendMsg((json.toString() + AppConstant.conn).getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The annotations apply to initView below, not to the javadoc between them.
	 */
	@SuppressLint({ "InflateParams", "CutPasteId" })
    /**
     * 初始化
     */
    private void initView() {
        Button back = (Button) findViewById(R.id.me_renwu_back);
        // Both tab indicators are inflated from the same tab_mini layout. The published tab starts
        // highlighted with blue text and a coloured icon, while the helped tab starts grey.
        View me = LayoutInflater.from(RenwuHistory.this).inflate(
                R.layout.tab_mini, null);
        final TextView tv_me = (TextView) me.findViewById(R.id.tab_label2);
        final ImageView img_me = (ImageView) me.findViewById(R.id.tab_img2);
        img_me.setBackgroundResource(R.drawable.touming);
        img_me.setImageDrawable(getResources().getDrawable(R.drawable.wodefabu));
        tv_me.setText("我的发布");
        tv_me.setTextColor(getResources().getColor(R.color.blue));
        View help = LayoutInflater.from(RenwuHistory.this).inflate(
                R.layout.tab_mini, null);
        final TextView tv_help = (TextView) help.findViewById(R.id.tab_label2);
        final ImageView img_help = (ImageView) help.findViewById(R.id.tab_img2);
        img_help.setBackgroundResource(R.drawable.touming);
        img_help.setImageDrawable(getResources().getDrawable(
                R.drawable.bangzhutaren_gray));
        tv_help.setText("帮助他人");
        tv_help.setTextColor(getResources().getColor(R.color.gray));
        TabHost tabhost = (TabHost) findViewById(R.id.tabhost_task);

        // setup() must run before addTab on a TabHost obtained with findViewById.
        tabhost.setup();
        // The tab tags are the Chinese labels, and onTabChanged compares against "我的发布". Renaming
        // a tag means changing that comparison too.
        tabhost.addTab(tabhost.newTabSpec("我的发布").setIndicator(me)
                .setContent(R.id.tab_task));
        tabhost.addTab(tabhost.newTabSpec("帮助他人").setIndicator(help)
                .setContent(R.id.tab_trtask));
        lv_renwu = (AutoListView) findViewById(R.id.lv_renwu);
        lv_trrenwu = (AutoListView) findViewById(R.id.lv_trrenwu);
        money = getIntent().getStringExtra("money");
        adapter = new HistoryAdapter(RenwuHistory.this, history);
        lv_renwu.setAdapter(adapter);
        lv_renwu.setOnRefreshListener(RenwuHistory.this);
        lv_renwu.setOnLoadListener(RenwuHistory.this);
        tarenAdapter = new HistoryTarenAdapter(RenwuHistory.this, trhistory);
        lv_trrenwu.setAdapter(tarenAdapter);
        lv_trrenwu.setOnRefreshListener(RenwuHistory.this);
        lv_trrenwu.setOnLoadListener(RenwuHistory.this);
        // Loads page 1 of the published tab, because ismine was set to true in onCreate.
        loadData(0);
        // Each switch flips ismine, swaps the highlighted icon and text colour, and reloads page 1
        // of the newly selected tab.
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals("我的发布")) {
                    ismine = true;
                    img_help.setBackgroundResource(R.drawable.touming);
                    img_help.setImageDrawable(getResources().getDrawable(
                            R.drawable.bangzhutaren_gray));
                    img_me.setBackgroundResource(R.drawable.touming);
                    img_me.setImageDrawable(getResources().getDrawable(
                            R.drawable.wodefabu));
                    tv_help.setTextColor(getResources().getColor(R.color.gray));
                    tv_me.setTextColor(getResources().getColor(R.color.blue));
                    loadData(0);
                } else {
                    ismine = false;
                    img_help.setBackgroundResource(R.drawable.touming);
                    img_help.setImageDrawable(getResources().getDrawable(
                            R.drawable.bangzhutaren));
                    img_me.setBackgroundResource(R.drawable.touming);
                    img_me.setImageDrawable(getResources().getDrawable(
                            R.drawable.wodefabu_gray));
                    tv_help.setTextColor(getResources().getColor(R.color.blue));
                    tv_me.setTextColor(getResources().getColor(R.color.gray));
                    loadData(0);
                }
            }
        });
		
		// Rows are indexed as position - 1, and position size + 1 is treated as an extra trailing
		// row that is ignored. With 10 items, positions 1 to 10 map to indices 0 to 9 and position
		// 11 returns early. The list is chosen by ismine, not by which view was clicked.
		lv_trrenwu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Opens TaskShow with only the selected task's id as an extra.
                Intent intent = new Intent(RenwuHistory.this, TaskShow.class);
                if (ismine) {
                    if (position == history.size() + 1) {
                        return;
                    }
                    intent.putExtra("id", history.get(position - 1).getId());

                } else {
                    if (position == trhistory.size() + 1) {
                        return;
                    }
                    intent.putExtra("id", trhistory.get(position - 1).getId());
                }
                startActivity(intent);
            }
        });
        // Same mapping as the listener above, applied to the published list.
        lv_renwu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent(RenwuHistory.this, TaskShow.class);
                if (ismine) {
                    if (position == history.size() + 1) {
                        return;
                    }
                    intent.putExtra("id", history.get(position - 1).getId());

                } else {
                    if (position == trhistory.size() + 1) {
                        return;
                    }
                    intent.putExtra("id", trhistory.get(position - 1).getId());
                }
                startActivity(intent);
            }
        });
        
        // Long-press actions exist only while ismine is true. A task whose status is anything
        // other than "未解决" just shows a completed toast. Otherwise a dialog offers to end the task
        // or add to its reward.
        lv_renwu
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, final int position, long id) {
                        if (ismine) {
                            if (position == history.size() + 1) {
                                return false;
                            } else {
                                if (!history.get(position - 1).getStatus()
                                        .equals("未解决")) {
                                    Tool.showToast(RenwuHistory.this, "该任务已完成");
                                } else {
                                    MyDialog.Builder builder = new MyDialog.Builder(
                                            RenwuHistory.this);
                                    builder.setMessage("任务结束后会退回相应赏金，是否结束任务？");
                                    // Ending sends command 5015 with the task id. The reply comes
                                    // back through the broadcast to deleteTask, which reloads the
                                    // list on success.
                                    builder.setNegativeButton("结束",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                    try {
														// The id is read from history at click time, so a
														// reload between the long press and the button tap
														// can shift which task position - 1 points to.
														String object = Base64
																.encode(StringFactory
																		.connectstr_Deletetask(history
																				.get(position - 1)
																				.getId()));
									                    JSONObject json = new JSONObject();
									                    json.put("type", "105");
									                    json.put("command", "5015");
									                    json.put("token", AppConstant.userTOKEN);
									                    json.put("user_id", AppConstant.userID);
									                    json.put("object", object);
									                    NettyClient.sendMsg((json
									                            .toString() + AppConstant.conn)
									                            .getBytes());
										                    } catch (Exception e) {
										                        e.printStackTrace();
										                    }
												}
											});
                                    // Adding to the reward opens AddmMoney with the task's current
                                    // reward, its id and the user's balance.
                                    builder.setPositiveButton("追加赏金",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    Intent intent = new Intent(
                                                            RenwuHistory.this,
                                                            AddmMoney.class);
                                                    intent.putExtra(
                                                            "money",
                                                            history.get(
                                                                    position - 1)
                                                                    .getMoney());
                                                    intent.putExtra(
                                                            "id",
                                                            history.get(
                                                                    position - 1)
                                                                    .getId());
                                                    intent.putExtra(
                                                            "usermoney", money);
                                                    startActivity(intent);
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.create().show();
                                    // Returning true consumes the long press, so the item-click
                                    // listener does not also fire.
                                    return true;
                                }
                                return true;
                            }
                        }
                        // Returning false on the helped tab leaves the event unconsumed.
                        return false;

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
	public void onRefresh() {
		what = 0;
		loadData(what);
	}

	@Override
	public void onLoad() {
		what = 1;
		loadData(what);
	}
	@Override
    protected void onDestroy() {
        // Unregisters the receiver added in regBroadcast. The null check covers a destroy that
        // happens before registration.
        if (bcReceiver != null) {
            unregisterReceiver(bcReceiver);
        }
        super.onDestroy();
    }
    // 返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity on key down. Every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
        	finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
