/*
 * Collects a task post (title, text, type, level, reward amount and up to three photos) and
 * publishes it as command 4019 through NettyClient. Photos from the gallery or camera are
 * downscaled, shrunk toward 45 KB and saved under path as the flagnames files. flag, flag1 to
 * flag3 and names record which of the three slots hold a photo, and the delete handlers shift
 * later files down so the filled slots stay contiguous from the left. Publishing validates the
 * form and builds one frame of JSON plus photo bytes. The frame is sent at once, or, when the
 * reward exceeds the balance passed in, kept in buffer and handed to Paymoney. The reply arrives
 * as a BC_Puttask broadcast and is handled on the UI thread by Puttask(String).
 */
package com.m3.acivity.puttask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.constant.AppConstant;
import com.m3.tools.Base64;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.m3.view.MyDialog;
import com.m3.view.MyDialog.Builder;
import com.sky.netty.NettyClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SdCardPath", "SimpleDateFormat" })
public class PutTask extends BaseActivity {

	private Button bt_fabu;
	private Button bt_back;
	// Directory that holds the saved slot photos. setPicToView writes here, each names entry
	// points here, and the files are deleted after a successful publish.
	private static String path = Environment.getExternalStorageDirectory()
			+ "/linb/myHead/";
	Bitmap myBitmap;
	ImageView imageView1, imageView2;
	ImageView[] imgs = { imageView1, imageView2 };
	ImageView img_contain2;
	ImageView img_contain3;
	ImageView img_contain1;
	private EditText et_title;
	private EditText et_text;
	private int titlelength;
	private int textlength;
	private PopupWindow mPopupWindow;
	// flag counts the photos held and doubles as the slot index for the next save. flag1 to flag3
	// are 0/1 markers for slots one to three, and a slot can only become 1 after the slot before
	// it.
	private int flag, flag1, flag2, flag3;
	// Index i is the file of slot i: setPicToView(bitmap, i) writes path + flagnames[i], and the
	// click handlers read path + flagnames[v.getId()].
	String[] flagnames = { "photo01.jpg", "photo02.jpg", "photo03.jpg" };
	private float scale;
	private RadioGroup rg_type;
	private String type;
	private RadioGroup rg_level;
	private String level;
	private EditText et_money;
	private String strmoney;
	private int money;
	private String title;
	private String contain;
	private ProgressDialog dialog;
	private BroadcastReceiver bcReceiver;
	private TextView tips;
	private TextView tv_photo;
	// 0 while idle, 1 from the moment a publish starts until a failure path or the payment branch
	// sets it back to 0. A non-zero value makes the publish button do nothing.
	private int submitting = 0;
	List<String> filelist;
	// Full paths of the saved photos in slot order. Puttask(...) reads them to build the frame, in
	// this order, and each file is deleted after success.
	ArrayList<String> names = new ArrayList<String>();
	// True while a reward payment is required. The frame is then kept in buffer instead of being
	// sent.
	private boolean shangjin=false;
	// The last frame built by Puttask(...). It is filled whether or not it is sent, and it is
	// passed to Paymoney as the "picture" extra.
	private byte[] buffer =null;

	public static Activity instance = null;
	// Set in onCreate, cleared when leaving for Paymoney, and restored in onResume.
	public static Context s_context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.puttask);
		instance = this;
		s_context = this;
		AppConstant.s_context = this;

		/**
		 * 注册广播
		 */
		regBroadcast();
		// The balance extra is read after the views exist. It is parsed as a double and truncated
		// toward zero, so "12.9" becomes 12.
		initView();
		// 余额：Center 传入的用户余额
		money = (int) Double.parseDouble(getIntent().getStringExtra("money"));
	}

	/**
	 * 注册广播
	 */
	private void regBroadcast() {
		// 创建广播接收者对象
		bcReceiver = new BroadcastReceiver() {

			// The response extra is read on the receiving thread, and the handling moves to the UI
			// thread because Puttask(String) touches the dialog and shows toasts.
			@Override
			public void onReceive(Context context, Intent intent) {
				// 获取后台服务中得到的响应数据
				final String result = intent.getStringExtra("response");
				// 开启UI线程
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null or empty response is treated as a network error: Puttask(String)
						// dismisses the dialog and sets submitting back to 0.
						if(result==null || result.equals("")){
							Puttask(result);// 提示网络错误并复位
							return;
						}
						/**
						 * JSON数据处理
						 */
						try {
							JSONObject jo = new JSONObject(result);
							String command = jo.getString("command");
							// Only replies carrying command "4019" are handled. Other commands,
							// and text that fails to parse as JSON, are printed or dropped without
							// touching the dialog or submitting.
							if (command.equals("4019")) {
								Puttask(result);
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
		// 创建意图过滤器
		IntentFilter intentToReceiveFilter = new IntentFilter();
		// 给意图过滤器添加一个Action
		intentToReceiveFilter.addAction("BC_Puttask");
		// 注册广播，使其具备接收广播的能力
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On API 33 and above the receiver is registered as not exported, so broadcasts from
			// other apps cannot reach it.
			registerReceiver(bcReceiver, intentToReceiveFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bcReceiver, intentToReceiveFilter);
		}
	}

	/**
	 * 解析发布任务结果接口
	 * 
	 * @param result
	 */
	private void Puttask(String result) {
		// Every failure path dismisses the progress dialog (gone after onStop) and resets
		// submitting so the publish button works again.
		if (result == null || result.equals("")) {
			if (dialog != null) dialog.dismiss();
			Tool.showToast(PutTask.this, this.getString(R.string.neterror));	
			submitting = 0;
		} else {
			try {
				// The reply's "object" field is Base64 text. An empty value is treated as a
				// network error, and anything else is decoded and judged by
				// StringFactory.judgeResult.
				JSONObject jo = new JSONObject(result);
				String object = jo.getString("object");//服务器返回的对象
				if (object.equals("")) {
					if (dialog != null) dialog.dismiss();
					Tool.showToast(PutTask.this, this.getString(R.string.neterror));
					submitting = 0;
				} else {
					//去掉base64编码
					String str = Base64.decode(object);
					boolean success = StringFactory.judgeResult(str);
					if(success==false){
						Tool.showToast(PutTask.this, "上传信息失败！请重试");
						if (dialog != null) dialog.dismiss();
						submitting = 0;
					}else{
						Tool.showToast(PutTask.this, "任务发布成功");
						// finish() only requests that the activity close, so the loop below still
						// runs and deletes every saved slot file listed in names.
						finish();
						
						if (names != null) {
							for (int i = 0; i < names.size(); i++) {								
								String filename = names.get(i);
								File file = new File(filename);
								file.delete();
							}

						}
					}
				  }
			} catch (Exception e) {
				e.printStackTrace();
				if (dialog != null) dialog.dismiss();
				Tool.showToast(PutTask.this, this.getString(R.string.neterror));
				submitting = 0;
			}

		}
	}

	// 初始化界面
	private void initView() {
		et_title = (EditText) findViewById(R.id.et_title);
		et_text = (EditText) findViewById(R.id.et_text);
		img_contain1 = (ImageView) findViewById(R.id.img_contain1);
		img_contain2 = (ImageView) findViewById(R.id.img_contain2);
		img_contain3 = (ImageView) findViewById(R.id.img_contain3);
		tv_photo = (TextView) findViewById(R.id.tv_addphoto);
		rg_type = (RadioGroup) findViewById(R.id.task_type);
		rg_level = (RadioGroup) findViewById(R.id.task_level);
		et_money = (EditText) findViewById(R.id.et_money);
		// 得到两个按钮
		bt_fabu = (Button) findViewById(R.id.bt_fabu);

		bt_back = (Button) findViewById(R.id.bt_fabu_back);

		tips = (TextView) findViewById(R.id.tv_typetip);

		// Only slot one is shown at start. The ids 0 to 2 replace the layout ids so that v.getId()
		// in the click handlers indexes flagnames.
		img_contain2.setVisibility(View.GONE);
		img_contain3.setVisibility(View.GONE);
		img_contain1.setId(0);
		img_contain2.setId(1);
		img_contain3.setId(2);

		// 给第一个图片添加长按点击事件
		img_contain1.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The delete prompt appears only when slot one holds a photo. The three ifs below
				// run in order, and each leaves flags that the later ifs no longer match, so at
				// most one branch runs.
				if (flag1 == 1) {
					Builder builder = new MyDialog.Builder(PutTask.this);
					builder.setMessage("您确定要删除该图片吗？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Only slot one is filled: clear it, hide the other slots,
									// drop names[0] and go back to the empty state.
									if (flag1 == 1 && flag2 == 0 && flag3 == 0) {
										img_contain1.setImageBitmap(null);
										img_contain1
												.setBackgroundResource(R.drawable.plus);
										img_contain2.setVisibility(View.GONE);
										img_contain3.setVisibility(View.GONE);
										names.remove(0);
										flag1 = 0;
										flag2 = 0;
										flag3 = 0;
										flag--;
									}

									// Slots one and two are filled: photo02.jpg is decoded at half
									// size (inSampleSize 2), shown in slot one and rewritten as
									// photo01.jpg. names[1] is removed because names[0] now names
									// the shifted photo.
									if (flag1 == 1 && flag2 == 1 && flag3 == 0) {
										img_contain2.setImageBitmap(null);
										img_contain2
												.setBackgroundResource(R.drawable.plus);
										img_contain3.setVisibility(View.GONE);
										names.remove(1);
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inSampleSize = 2;
										File file = new File(path
												+ flagnames[1]);
										if (file.exists()) {
											Bitmap bm = BitmapFactory
													.decodeFile(
															path + flagnames[1],
															options);
											// Thumbnail side in pixels is (int)(70 * density +
											// 0.5f): a density of 2.0 gives 140, and 1.5 gives
											// 105.
											float scale = getResources()
													.getDisplayMetrics().density;
											Bitmap lmybitmap = ThumbnailUtils
													.extractThumbnail(bm,
															(int) (70 * scale + 0.5f),
															(int) (70 * scale + 0.5f));
											img_contain1
													.setBackgroundResource(R.drawable.touming);
											img_contain1
													.setImageBitmap(lmybitmap);
											setPicToView(bm, 0);
											flag--;
										}
										flag1 = 1;
										flag2 = 0;
										flag3 = 0;
									}
									// All three slots are filled: photo02 moves into slot one and
									// photo03 into slot two, each re-decoded at half size and
									// rewritten. Slot three becomes an empty plus tile and stays
									// visible.
									if (flag1 == 1 && flag2 == 1 && flag3 == 1) {
										names.remove(2);
										img_contain3.setImageBitmap(null);
										img_contain3
												.setBackgroundResource(R.drawable.plus);
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inSampleSize = 2;
										File file = new File(path
												+ flagnames[1]);
										if (file.exists()) {
											Bitmap bm = BitmapFactory
													.decodeFile(
															path + flagnames[1],
															options);
											float scale = getResources()
													.getDisplayMetrics().density;
											Bitmap lmybitmap = ThumbnailUtils
													.extractThumbnail(bm,
															(int) (70 * scale + 0.5f),
															(int) (70 * scale + 0.5f));
											img_contain1
													.setBackgroundResource(R.drawable.touming);
											img_contain1
													.setImageBitmap(lmybitmap);
											setPicToView(bm, 0);
										}

										File file1 = new File(path
												+ flagnames[2]);
										if (file1.exists()) {
											Bitmap bm = BitmapFactory
													.decodeFile(
															path + flagnames[2],
															options);
											float scale = getResources()
													.getDisplayMetrics().density;
											Bitmap lmybitmap = ThumbnailUtils
													.extractThumbnail(bm,
															(int) (70 * scale + 0.5f),
															(int) (70 * scale + 0.5f));
											img_contain2
													.setBackgroundResource(R.drawable.touming);
											img_contain2
													.setImageBitmap(lmybitmap);
											setPicToView(bm, 1);
										}
										flag--;
										flag1 = 1;
										flag2 = 1;
										flag3 = 0;
									}

								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
				return true;
			}
		});
		// 单击第一个图片
		img_contain1.setOnClickListener(new OnClickListener() {
			@SuppressLint({ "NewApi", "InflateParams" })
			@Override
			public void onClick(View v) {
				// An empty slot opens the camera or gallery chooser. A filled slot opens a
				// full-screen popup with the saved file decoded at full size. Tapping the popup
				// closes it and nulls mPopupWindow, which onKeyDown relies on.
				if (flag1 != 1) {
					showDialog();
				} else {
					View popupWindow = LayoutInflater.from(PutTask.this)
							.inflate(R.layout.imageshow, null);

					mPopupWindow = new PopupWindow(popupWindow, LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);

					mPopupWindow.showAsDropDown(bt_back, 0, 0);
					mPopupWindow.setFocusable(true);
					mPopupWindow.setOutsideTouchable(true);
					popupWindow.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mPopupWindow.dismiss();
							mPopupWindow = null;
						}
					});

					ImageView img = (ImageView) popupWindow
							.findViewById(R.id.img_s);

					BitmapFactory.Options options = new BitmapFactory.Options();
					File file = new File(path + flagnames[v.getId()]);
					if (file.exists()) {
						Bitmap bm = BitmapFactory.decodeFile(path
								+ flagnames[v.getId()], options);
						img.setImageBitmap(bm);

					}
				}
			}
		});
		
		// 对第二张图片添加长按监听事件
		img_contain2.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Same delete pattern as slot one. The first branch runs when slot two is the last
				// filled slot. The second branch shifts photo03 into slot two and leaves the flags
				// at 1,1,0, which the first if, already checked, cannot re-match.
				if (flag2 == 1) {
					Builder builder = new MyDialog.Builder(PutTask.this);
					builder.setMessage("您确定要删除该图片吗？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (flag1 == 1 && flag2 == 1 && flag3 == 0) {
										img_contain2.setImageBitmap(null);
										img_contain2
												.setBackgroundResource(R.drawable.plus);
										img_contain3.setVisibility(View.GONE);
										names.remove(1);
										flag1 = 1;
										flag2 = 0;
										flag3 = 0;
										flag--;
									}
									// photo03.jpg is decoded at half size, shown in slot two and
									// rewritten as photo02.jpg. names[2] is removed because
									// names[1] now names the shifted photo.
									if (flag1 == 1 && flag2 == 1 && flag3 == 1) {
										img_contain3.setImageBitmap(null);
										img_contain3
												.setBackgroundResource(R.drawable.plus);
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inSampleSize = 2;
										File file = new File(path
												+ flagnames[2]);
										if (file.exists()) {
											Bitmap bm = BitmapFactory
													.decodeFile(
															path + flagnames[2],
															options);
											float scale = getResources()
													.getDisplayMetrics().density;
											Bitmap lmybitmap = ThumbnailUtils
													.extractThumbnail(bm,
															(int) (70 * scale + 0.5f),
															(int) (70 * scale + 0.5f));
											img_contain2
													.setBackgroundResource(R.drawable.touming);
											img_contain2
													.setImageBitmap(lmybitmap);
											setPicToView(bm, 1);
										}
										flag--;
										flag1 = 1;
										flag2 = 1;
										flag3 = 0;
										names.remove(2);
									}
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				
				}
				return true;
			}
		});
		//单击第二张图片
		img_contain2.setOnClickListener(new OnClickListener() {

			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				if (flag2 != 1) {
					showDialog();
				} else {
					View popupWindow = LayoutInflater.from(PutTask.this)
							.inflate(R.layout.imageshow, null);

					mPopupWindow = new PopupWindow(popupWindow, LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);

					mPopupWindow.showAsDropDown(bt_back, 0, 0);
					mPopupWindow.setFocusable(true);
					mPopupWindow.setOutsideTouchable(true);
					popupWindow.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mPopupWindow.dismiss();
							mPopupWindow = null;
						}
					});

					ImageView img = (ImageView) popupWindow
							.findViewById(R.id.img_s);

					BitmapFactory.Options options = new BitmapFactory.Options();
					File file = new File(path + flagnames[v.getId()]);
					if (file.exists()) {
						Bitmap bm = BitmapFactory.decodeFile(path
								+ flagnames[v.getId()], options);
						img.setImageBitmap(bm);

					}
				}
			}
		});

		// 对第三张图片添加长按监听事件
		img_contain3.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Slot three is the last slot, so deleting it shifts nothing.
				if (flag3 == 1) {
					Builder builder = new MyDialog.Builder(PutTask.this);
					builder.setMessage("您确定要删除该图片吗？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (flag1 == 1 && flag2 == 1 && flag3 == 1) {
										names.remove(2);
										img_contain3.setImageBitmap(null);
										img_contain3
												.setBackgroundResource(R.drawable.plus);
										dialog.dismiss();
										flag1 = 1;
										flag2 = 1;
										flag3 = 0;
									} 
									// This decrement sits outside the if and runs on every confirm
									// of this dialog.
									flag--;
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();

				}
				return true;
			}
		});
		//点击第三张图片
		img_contain3.setOnClickListener(new OnClickListener() {

			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				// Same as the other slots, except that opening the chooser from slot three also
				// clears the add-photo hint text.
				if (flag3 != 1) {
					showDialog();
					tv_photo.setText("");
				} else {
					View popupWindow = LayoutInflater.from(PutTask.this)
							.inflate(R.layout.imageshow, null);

					mPopupWindow = new PopupWindow(popupWindow, LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);

					mPopupWindow.showAsDropDown(bt_back, 0, 0);
					mPopupWindow.setFocusable(true);
					mPopupWindow.setOutsideTouchable(true);
					popupWindow.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// This popup is dismissed only if it is still showing.
							if(mPopupWindow.isShowing()){
								mPopupWindow.dismiss();
								mPopupWindow = null;
							}
						}
					});

					ImageView img = (ImageView) popupWindow
							.findViewById(R.id.img_s);

					BitmapFactory.Options options = new BitmapFactory.Options();
					File file = new File(path + flagnames[v.getId()]);
					if (file.exists()) {
						Bitmap bm = BitmapFactory.decodeFile(path
								+ flagnames[v.getId()], options);
						img.setImageBitmap(bm);

					}
				}
			}
		});

		// 设置RaidoGroup，契约类型
		tips.setText("提示：您选择了求助");
		// The listener only updates the hint text. The type sent to the server is read from the
		// group when publish is pressed.
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_qiuzhu:
					tips.setText("提示：您选择了求助");
					break;
				case R.id.rb_ershou:
					tips.setText("提示：您选择了二手");
					break;
				case R.id.rb_xaingqin:
					tips.setText("提示：您选择了相亲");
					break;
				default:
					break;
				}
			}
		});

		// 返回按钮的点击事件
		bt_back.setOnClickListener(new OnClickListener() {
			// These fields are local to this listener and shadow the activity's title and contain.
			// Here they are only used for the empty check.
			private String title;
			private String contain;
			private String money;

			@Override
			public void onClick(View v) {
				title = et_title.getText().toString();
				contain = et_text.getText().toString();
				money = et_money.getText().toString();
				// The screen closes at once only when title, text and amount are all empty. Photos
				// alone do not trigger the confirmation.
				if (title.equals("") && contain.equals("") && money.equals("")) {
					finish();
				} else {
					Builder builder = new MyDialog.Builder(PutTask.this);
					builder.setMessage("现在退出会导致填写的内容被遗弃，您确定现在就退出吗？");
					builder.setNegativeButton("退出",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							});
					builder.setPositiveButton("不了",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
		});

		// 发布按钮的点击事件
		bt_fabu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The progress dialog is shown before the re-entry check, then dismissed at once
				// if a submission is already pending.
				dialog = new ProgressDialog(PutTask.this);
				dialog.setMessage("任务发布中，请您耐心等待……");
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.show();
				if (submitting != 0) {
					dialog.dismiss();
				} else {
					submitting = 1;
					PutTask.this.title = et_title.getText().toString();
					PutTask.this.contain = et_text.getText().toString();

					PutTask.this.strmoney = et_money.getText().toString();
					// 如果用户没有输入money，则提交的为0
					if (strmoney.equals("") || strmoney.isEmpty()
							|| strmoney == null) {
						// An empty amount is submitted as "0", which later skips the payment
						// branch.
						strmoney = "0";
					}

					titlelength = et_title.getText().toString().length();
					textlength = et_text.getText().toString().length();
					// The title must be 1 to 10 characters and the text 1 to 500. An empty title
					// is reported first even if the text is also empty, and an 11-character title
					// gets the over-limit message.
					if (!(titlelength >= 1 && titlelength <= 10
							&& textlength >= 1 && textlength <= 500)) {
						dialog.dismiss();
						if (titlelength == 0) {
							Tool.showToast(PutTask.this, "标题不能为空，请重新输入。");
						} else if (textlength == 0) {
							Tool.showToast(PutTask.this, "内容不能为空，请重新输入。");
						} else {
							Tool.showToast(PutTask.this,
									"您输入的标题或内容超出了字数限制，请重新输入。");
						}
						submitting = 0;
					} else {
						// Input longer than 7 characters is rejected before parseInt, which keeps
						// values outside the int range away from it. Up to 7 digits, the 20000
						// check decides: "20000" passes and "20001" is rejected.
						if (strmoney.length() > 7) {
							dialog.dismiss();
							Tool.showToast(PutTask.this, "单次赏金金额最大为20000元，请您重新输入赏金金额。");
							submitting = 0;
						} else if (Integer.parseInt(strmoney) > 20000) {
							dialog.dismiss();
							Tool.showToast(PutTask.this, "单次赏金金额最大为20000元，请您重新输入赏金金额。");
							submitting = 0;
						} else {
							// Maps the checked radio button to "1", "2" or "3". If none is
							// checked, type keeps its previous value.
							switch (rg_type.getCheckedRadioButtonId()) {
							case R.id.rb_qiuzhu:
								PutTask.this.type = "1";
								break;
							case R.id.rb_ershou:
								PutTask.this.type = "2";
								break;
							case R.id.rb_xaingqin:
								PutTask.this.type = "3";
								break;
							default:
								break;
							}

							level = rg_level.getCheckedRadioButtonId() == R.id.rb_beg ? "2"
									: "1";

							int input = Integer.parseInt(strmoney);
							// A reward above the balance needs payment. With a balance of 50 and
							// an input of 80, the dialog asks for 30. The frame is built into
							// buffer but not sent, the form is copied into AppConstant, and
							// submitting is reset because nothing went out.
							if (input != 0 && input > money) {
								shangjin=true;
								// The dialog is only shown here, and its buttons run after this
								// handler returns, so buffer is already filled by Puttask(...)
								// when "去支付" is tapped.
								ShowDialog(input, type);
								Puttask(title, contain, type, strmoney, level);
								AppConstant.CONTAIN=contain;
								AppConstant.LEVEL=level;
								AppConstant.MONEY=strmoney;					
								AppConstant.NAMES=names.toArray(new String[names.size()]);
								AppConstant.TITLE=title;
								AppConstant.TYPE=type;
								submitting = 0;
								dialog.dismiss();
							} else {
								shangjin=false;
								// A zero reward, or one within the balance, is sent directly. The
								// dialog stays up until the broadcast reply arrives or onStop
								// dismisses it.
								Puttask(title, contain, type, strmoney, level);
							}
							
						}
					}

				}

			}

		});
	}

	/**
	 * 提示是否支付金钱，如果要支付，则进入支付界面
	 * @param input
	 * @param type
	 */
	private void ShowDialog(final int input, final String type) {
		Builder builder = new MyDialog.Builder(PutTask.this);
		builder.setTitle("提示");
		// The amount shown and the amount passed to Paymoney are both input minus the balance
		// taken in onCreate.
		builder.setMessage("您确认需要支付" + (input - money) + "元");
		builder.setNegativeButton("修改金额",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// "修改金额" only clears the amount field, so the user can enter a new one and
						// publish again.
						et_money.setText("");
					}
				});
		builder.setPositiveButton("去支付", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(PutTask.this, Paymoney.class);
				intent.putExtra("money", (input - money) + "");
				intent.putExtra("ttype", type);
				intent.putExtra("picture", PutTask.this.buffer);
				
				startActivity(intent);
				// s_context is cleared while Paymoney is in front, and onResume sets it back on
				// return.
				s_context=null;
			}
		});
		builder.create().show();
	}

	// 发布帖子
	private void Puttask(String title, String contain, String type,
			String money, String level) {
		// The task fields go through StringFactory.connStr_task and then Base64, and the result
		// travels as "object" inside a JSON envelope that also carries type "106", command "4019",
		// the token and the user id.
		String code = StringFactory.connStr_task(title, contain, type, level,
				money, AppConstant.userID, "");
		try {
			String object = Base64.encode(code);
			final JSONObject req = new JSONObject();
			req.put("type", "106");
			req.put("command", "4019");
			req.put("token", AppConstant.userTOKEN);
			req.put("user_id", AppConstant.userID);
			req.put("object", object);
			/**
			 * 先发送json，再发送图片
			 */

			if (names.size() > 0) {
				// Frame with photos: JSON, "#-----#", a header such as
				// "filename=picture0.jpg,length=A;filename=picture1.jpg,length=B", "#-----#", the
				// image bytes joined by "#!#", then AppConstant.conn. The last entry is handled
				// after the loop because it ends with "#-----#" instead of ";".
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				String str = req.toString();
				str = str + "#-----#";
				for (int i = 0; i < names.size() - 1; i++) {
					FileInputStream fs = new FileInputStream(
							names.get(i));
					// Each length comes from FileInputStream.available() on the saved file.
					str = str + "filename=picture" + i + ".jpg"
							+ ",length=" + fs.available() + ";";
					System.out.println(fs.available() + "/-------图片大小");
					fs.close();
				}
				FileInputStream fs_last = new FileInputStream(
						names.get(names.size() - 1));
				str = str + "filename=picture" + (names.size() - 1)
						+ ".jpg" + ",length=" + fs_last.available()
						+ "#-----#";
				System.out.println(fs_last.available() + "/-------图片大小");
				fs_last.close();
				bos.write(str.getBytes());

				for (int i = 0; i < names.size() - 1; i++) {
					// The bytes written are not the file itself: each saved file is decoded and
					// re-encoded as PNG, in the same order as the header entries.
					Bitmap bitmap = BitmapFactory.decodeFile(names.get(i));
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] bytes = baos.toByteArray();
					bos.write(bytes);
					baos.close();
					bos.write("#!#".getBytes());
				}
				Bitmap file_last = BitmapFactory.decodeFile(names.get(names
						.size() - 1));
				ByteArrayOutputStream baos_last = new ByteArrayOutputStream();
				file_last.compress(Bitmap.CompressFormat.PNG, 100, baos_last);
				byte[] bytes_last = baos_last.toByteArray();
				bos.write(bytes_last);
				baos_last.close();
				// AppConstant.conn ends the frame in both branches, with or without photos.
				bos.write(AppConstant.conn.getBytes());
				buffer = bos.toByteArray();
				// buffer keeps the frame in both cases, and the frame is sent only when no payment
				// is pending.
				if (shangjin == false) {
					NettyClient.sendMsg(buffer);
				}
				bos.close();

			} else {
				// Without photos the frame is just the JSON text followed by AppConstant.conn.
				buffer=(req.toString() + AppConstant.conn).getBytes();
				if (shangjin == false) {
					NettyClient.sendMsg((req.toString() + AppConstant.conn)
							.getBytes());
				}
			}

		} catch (Exception e) {
			// Reached when, for example, a listed photo file is missing (FileNotFoundException) or
			// cannot be decoded.
			e.printStackTrace();
			// a listed photo is missing or unreadable: nothing went out
			Tool.showToast(PutTask.this, "上传信息失败！请重试");
			dialog.dismiss();
			submitting = 0;
		}

	}

	// 选择头像的样式
	private void showDialog() {
		Builder builder = new MyDialog.Builder(this);
		builder.setMessage("选择照片");
		builder.setTitle("设置头像");
		builder.setPositiveButton("相机", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The camera writes its result to head.jpg at the storage root. Request code 2
				// reads that file back in onActivityResult, and request code 1 is the gallery
				// pick.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), "head.jpg")));
				startActivityForResult(intent, 2);

			}
		});
		builder.setNegativeButton("相册",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent, 1);
					}
				});
		builder.create().show();
	}

	// 当提示对话框可用（没提交）的时候停止对话框
	@Override
	protected void onStop() {
		super.onStop();
		// The dialog is dismissed and nulled here, which is why every other use of dialog checks
		// it for null first.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onDestroy() {

		// Pairs with regBroadcast in onCreate, so replies stop arriving once the activity is
		// destroyed.
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		scale = getResources().getDisplayMetrics().density; // 屏幕密度
		switch (requestCode) {
		case 1: // 调用相册
			// The picture is saved into slot index flag, the current photo count, so it is the
			// next free slot. With one photo held, it is saved as photo02.jpg and shown in slot
			// two. A result other than RESULT_OK changes nothing.
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				String selectedImagePath = Tool.getImageAbsolutePath(
						instance, uri);
				myBitmap = lessenUriImage(selectedImagePath);
				setPicToView(myBitmap, flag);

				// 在70dp的显示屏幕中生成一张固定大小的照片，只用这个照片显示，不去碰大的
				Bitmap lmybitmap = ThumbnailUtils.extractThumbnail(myBitmap,
						(int) (70 * scale + 0.5f), (int) (70 * scale + 0.5f));

				// The first empty slot gets the thumbnail, the next slot is revealed as a plus
				// tile, and the path is added at the slot's index. The break inside each if leaves
				// the whole switch, so one picture fills one slot only.
				if (flag1 == 0 && flag2 == 0 && flag3 == 0) {
					img_contain2.setVisibility(View.VISIBLE);
					img_contain2.setBackgroundResource(R.drawable.plus);
					img_contain1.setBackgroundResource(R.drawable.touming);
					img_contain1.setImageBitmap(lmybitmap);
					names.add(0, path + "photo01.jpg");
					flag1 = 1;
					flag++;
					break;
				}

				if (flag1 == 1 && flag2 == 0 && flag3 == 0) {
					img_contain3.setVisibility(View.VISIBLE);
					img_contain3.setBackgroundResource(R.drawable.plus);
					img_contain2.setBackgroundResource(R.drawable.touming);
					img_contain2.setImageBitmap(lmybitmap);
					names.add(1, path + "photo02.jpg");
					flag2 = 1;
					flag++;
					break;
				}

				if (flag1 == 1 && flag2 == 1 && flag3 == 0) {
					img_contain3.setBackgroundResource(R.drawable.touming);
					img_contain3.setImageBitmap(lmybitmap);
					names.add(2, path + "photo03.jpg");
					flag3 = 1;
					flag++;
					break;
				}
			}
			break;
		case 2: // 照相
			if (resultCode == RESULT_OK) {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/head.jpg");
				// Reads back the file the camera intent was told to write.
				Bitmap cameraBitmap = lessenUriImage(temp.getPath());
				setPicToView(cameraBitmap, flag);
				// 在70dp的显示屏幕中生成一张固定大小的照片，只用这个照片显示，不去碰大的
				Bitmap lcameraBitmap = ThumbnailUtils.extractThumbnail(
						cameraBitmap, (int) (70 * scale + 0.5f),
						(int) (70 * scale + 0.5f));

				// Same slot-filling steps as the gallery case.
				if (flag1 == 0 && flag2 == 0 && flag3 == 0) {
					img_contain2.setVisibility(View.VISIBLE);
					img_contain2.setBackgroundResource(R.drawable.plus);
					img_contain1.setBackgroundResource(R.drawable.touming);
					img_contain1.setImageBitmap(lcameraBitmap);
					names.add(0, path + "photo01.jpg");
					flag1 = 1;
					flag++;
					break;
				}

				if (flag1 == 1 && flag2 == 0 && flag3 == 0) {
					img_contain3.setVisibility(View.VISIBLE);
					img_contain3.setBackgroundResource(R.drawable.plus);
					img_contain2.setBackgroundResource(R.drawable.touming);
					img_contain2.setImageBitmap(lcameraBitmap);
					names.add(1, path + "photo02.jpg");
					flag2 = 1;
					flag++;
					break;
				}

				if (flag1 == 1 && flag2 == 1 && flag3 == 0) {
					img_contain3.setBackgroundResource(R.drawable.touming);
					img_contain3.setImageBitmap(lcameraBitmap);
					names.add(2, path + "photo03.jpg");
					flag++;
					flag3 = 1;
					break;
				}

			}
			break;
		}

	}

	/**
	 * 用来处理照片的大小问题
	 * 
	 * @param path
	 *            图片文件路径
	 * @return
	 */
	private static Bitmap lessenUriImage(String path) {
		// Two passes: the first reads only the dimensions, and the second decodes with
		// inSampleSize = outHeight / 480, at least 1. A 1920-pixel-tall image gives 4 and decodes
		// about 480 tall. A 900-tall image gives 1 (900 / 480 truncates), and a failed bounds read
		// with height 0 also gives 1.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options); // 此时返回bm为空
		options.inJustDecodeBounds = false;
		int be = (int) (options.outHeight / (float) 480);
		if (be <= 0)
			be = 1;
		options.inSampleSize = be;
		bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap;
	}

	/**
	 * 保存照片到SD卡中
	 * 
	 * @param mBitmap
	 * @param flag
	 */
	private void setPicToView(Bitmap mBitmap, int flag) {
		String sdStatus = Environment.getExternalStorageState();
		// Nothing is saved when external storage is not mounted, or when the picture could not be
		// read. The caller still sets the thumbnail and the names entry.
		if (mBitmap == null || !sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		FileOutputStream out = null;
		// The directory is created on first save.
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		String fileName = path + flagnames[flag];
		try {
			out = new FileOutputStream(fileName);
			// The bitmap is first shrunk by imageZoom and then written as PNG. PNG ignores the
			// quality argument.
			compressImage(mBitmap).compress(Bitmap.CompressFormat.PNG, 100, out);// 把数据写入文件

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The stream is flushed and closed in finally, so it is released even if compress
			// throws.
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 判断传输大小是否超过server设定的大小
	 * 
	 * @param bitMap
	 * @return 返回处理过之后的图片
	 */
	private Bitmap imageZoom(Bitmap bitMap) {
		// 图片允许最大空间 单位：KB
		double maxSize = 45.00;
		// 将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The size is estimated from a quality-100 JPEG encoding, although setPicToView then
		// stores PNG.
		bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// The size is measured as a quality-100 JPEG. bytes.length / 1024 is integer division, so the
		// value is whole KB before it widens to double.
		byte[] bytes = baos.toByteArray();
		// 将字节换成KB
		double mid = bytes.length / 1024;
		// 判断bitmap占用空间是否大于允许最大空间 如果大于则压缩 小于则不压缩
		if (mid > maxSize) {
			// 获取bitmap大小 是允许最大大小的多少倍
			double i = mid / maxSize;
			// 开始压缩 此处用到平方根 将宽带和高度压缩掉对应的平方根倍
			// （1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小）
			bitMap = zoomImage(bitMap, bitMap.getWidth() / Math.sqrt(i),
					bitMap.getHeight() / Math.sqrt(i));
		}
		return bitMap;
	}

	// Scales by newWidth / width and newHeight / height through a Matrix, and createBitmap applies
	// it with filtering on. Halving both sides of 800x600 gives 400x300.
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
	}

	/**
	 * 由于分辨率出现的问题
	 * 
	 * @param image
	 * @return
	 */
	private Bitmap compressImage(Bitmap image) {
		// Only delegates to imageZoom.
		return imageZoom(image);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the static context cleared before Paymoney was opened.
		if (s_context == null) {
			s_context = this;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The progress dialog is dismissed here, but submitting is left as it is.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// An open photo popup consumes the back press. Otherwise the same empty-form check as
			// the back button decides between closing and asking.
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			} else {
				String title = et_title.getText().toString();
				String contain = et_text.getText().toString();
				String money = et_money.getText().toString();

				if (title.equals("") && contain.equals("") && money.equals("")) {
					finish();
				} else {
					Builder builder = new MyDialog.Builder(PutTask.this);
					builder.setTitle("提示").setMessage(
							"现在退出会导致填写的内容被遗弃，您确定现在就退出吗？");
					builder.setNegativeButton("退出",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									PutTask.this.finish();
								}
							});
					builder.setPositiveButton("不了",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
			// Returning true consumes the back press, so the default handling does not finish the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
