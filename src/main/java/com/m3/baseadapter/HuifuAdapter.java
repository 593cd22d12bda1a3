/*
 * Supplies the rows of a list: row 0 shows a task (the Msg) with its poster, and each later row
 * shows one Huifu reply with the User at the same index of the parallel users list. Avatars and
 * pictures load through Universal Image Loader with two placeholder option sets. Taps do not
 * update the adapter itself. They write static fields of TaskShow and AppConstant, enable or
 * disable TaskShow's list, input and add button, and call TaskShow's static Showname, Thanks, Best
 * and showSXDialog. One static PopupWindow is shared by every row and adapter; a null value means
 * no popup is open.
 */
package com.m3.baseadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.m3.activity.R;
import com.m3.activity.main.UserPage;
import com.m3.activity.task.ImagePagerActivity;
import com.m3.activity.task.TaskShow;
import com.m3.constant.AppConstant;
import com.m3.pojo.Huifu;
import com.m3.pojo.Msg;
import com.m3.pojo.User;
import com.m3.tools.AnimateFirstDisplayListener;
import com.m3.tools.MessageTools;
import com.m3.tools.Tool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuifuAdapter extends BaseAdapter {

	/**
	 * Replies in display order; a reply at index i appears at list position i+1 and must line up
	 * with users.get(i).
	 */
	private List<Huifu> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Overwritten with a new holder each time getView builds a reply row, so it only refers to the
	 * most recently built row.
	 */
	private ViewHolder holder;
	private Msg message;
	/**
	 * Used for avatars, with the photo drawable as placeholder; options2 is used for task and
	 * reply pictures, with the pic drawable. Both cache in memory and on disc.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();;
	private User poster;
	private List<User> users;
	private Context context;
	/**
	 * Static, so whichever row opened the popup, any row's handler can close it; every close path
	 * sets it back to null so the next tap opens a new one.
	 */
	public static PopupWindow mPopupWindow;

	public HuifuAdapter(List<Huifu> list, List<User> users, Context context,
			Msg message, User poster) {
		inflater = LayoutInflater.from(context);
		this.message = message;
		this.poster = poster;
		this.list = list;
		this.users = users;
		this.context = context;
		// The loader singleton is initialised with default configuration only when
		// AppConstant.NEWTASK is non-empty; otherwise it relies on an earlier init.
		if(!AppConstant.NEWTASK.equals("")){
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.photo)
		.showImageForEmptyUri(R.drawable.photo)
		.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
		.cacheOnDisc(true).build();
		
		options2 = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.pic)
		.showImageForEmptyUri(R.drawable.pic)
		.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
		.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// The extra row is the task header, so a null list still yields that one row; for example,
		// 3 replies give 4 rows.
		return list == null ? 1 : list.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Positions are one ahead of list indices because of the header row (the task).
		return position == 0 ? message : list.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A fresh view is inflated on every call and convertView is not reused, so each row starts
	 * from its layout's initial state.
	 */
	@SuppressLint({ "InflateParams", "UseValueOf", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Row 0 shows the task itself; the following rows are the replies
		if(position == 0){
			convertView = inflater.inflate(R.layout.taskshow, null);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_show_title);
			TextView tv_name = (TextView) convertView .findViewById(R.id.tv_show_name);
			ImageView img_identify = (ImageView) convertView .findViewById(R.id.img_show_identify);
			ImageView img_sex = (ImageView) convertView .findViewById(R.id.tssex);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_show_time);
			TextView tv_result = (TextView) convertView .findViewById(R.id.tv_show_result);
			TextView tv_contains = (TextView) convertView .findViewById(R.id.tv_show_contains);
			TextView tv_money = (TextView) convertView .findViewById(R.id.tv_show_money);
			ImageView img_money = (ImageView) convertView .findViewById(R.id.im_mon);
			TextView img_type = (TextView) convertView .findViewById(R.id.img_show_type);
			LinearLayout lin_img = (LinearLayout) convertView	.findViewById(R.id.lin_image_show);
			LinearLayout lin_task = (LinearLayout) convertView .findViewById(R.id.lin_task);
			
			lin_task.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping the task area selects huifulevel 1 and resets the shared input to a
					// plain comment: empty text, hint "发言" and the talk_add icon.
					AppConstant.huifulevel = 1;
					// 27dp converted to pixels with +0.5 for rounding; at density 2.0 this is
					// (int)54.5 = 54px.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(27*TaskShow.scale+0.5f), (int)(27*TaskShow.scale+0.5f));
					lp.gravity = Gravity.CENTER_VERTICAL;
					TaskShow.img_add.setLayoutParams(lp);
					TaskShow.img_add.setBackgroundResource(R.drawable.talk_add);
					TaskShow.et_huifu.setText("");
					TaskShow.et_huifu.setHint("发言");
				}
			});
			
			String imageUrl = poster.getHeadimgurl();
			ImageView imageView=(ImageView) convertView.findViewById(R.id.imgbt_head);
			imageLoader.displayImage(imageUrl, imageView, options,
					animateFirstListener);
			// Tapping the poster's avatar opens UserPage with the poster's id.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, UserPage.class);
					intent.putExtra("id", poster.getId());
					context.startActivity(intent);
				}
			});
			String imgurls0 = "";
			// Concatenating onto "" turns a null url into the text "null", which the following
			// check then skips along with an empty value.
			imgurls0 += message.getImgurl();
			if (!imgurls0.equals("") && !imgurls0.equals("null")) {
				// The task's pictures are a ';'-separated list. Each becomes a 70dp square
				// thumbnail with a 5dp right margin, and all thumbnails share one LayoutParams.
				final String[] strs  = imgurls0.split(";");
				float scale = context.getResources().getDisplayMetrics().density;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						(int) (70 * scale + 0.5f), (int) (70 * scale + 0.5f));
				lp.setMargins(0, 0, (int) (5 * scale + 0.5f), 0);
				if (strs.length > 0) {
					for (int i = 0; i < strs.length; i++) {
						String imgurl = strs[i];
						final ImageView imge = new ImageView(context);
						imageLoader.displayImage(imgurl, imge,
								options2, animateFirstListener);
						imge.setLayoutParams(lp);
						// The view id is the picture's index, so a tap opens ImagePagerActivity on
						// the full array starting at that picture.
						imge.setId(i);
						imge.setScaleType(ScaleType.CENTER_CROP);
						imge.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(context,
										ImagePagerActivity.class);
								intent.putExtra("images", strs);
								intent.putExtra("image_index", imge.getId());
								context.startActivity(intent);
							}
						});
						lin_img.addView(imge);
					}
				}
			}
			// Line breaks are removed so the title shows as a single line.
			tv_title.setText(message.getTitle().replace("\n","").replace("\r",""));
			tv_name.setText(poster.getNickname());
			img_sex.setBackgroundResource(poster.getSeximg());
			img_identify.setBackgroundResource(poster.getIdentify());
			tv_time.setText(MessageTools.getDateFormat(message.getCreatetime()));
			tv_result.setText(message.getStatus());
			tv_result.setTextColor(context.getResources().getColor(message.getColor()));
			tv_contains.setText(message.getContent());
			// The money value is parsed as a Double; the amount with "元" and the money icon are
			// set only when it is above zero, otherwise the layout's defaults remain.
			if (new Double(message.getMoney()) > 0) {
				tv_money.setText(message.getMoney()+"元");
				img_money.setBackgroundResource(R.drawable.money);
			}
			img_type.setBackgroundResource(message.getTtype());
			img_type.setText(message.getType());
		}else{		
			// Reply branch: the row for position p shows list and users entries at index p-1.
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.renwuhuifu, null);
			holder.img_show_identify = (ImageView) convertView.findViewById(R.id.img_show_identify);
			
			holder.imgbtn_huifu = (ImageButton) convertView.findViewById(R.id.imgbtn_huifu);
			holder.img_huifu_flag = (ImageView) convertView .findViewById(R.id.img_huifu_flag);
			holder.tv_huifu_name = (TextView) convertView.findViewById(R.id.tv_huifu_name);
			holder.tv_huifu_time = (TextView) convertView.findViewById(R.id.tv_huifu_time);
			holder.tv_huifu = (TextView) convertView.findViewById(R.id.tv_huifu);
			holder.tv_huifu_flag = (TextView) convertView.findViewById(R.id.tv_huifu_flag);
			holder.img_huifu_sex = (ImageView) convertView.findViewById(R.id.hfsex);
	 		holder.lin_neirong= (LinearLayout) convertView.findViewById(R.id.lin_neirong);
			holder.huifu = (LinearLayout) convertView.findViewById(R.id.huifulin);
			
			
			convertView.setTag(holder);
			
			// Tapping the row body closes any open popup and re-enables TaskShow's list, input and
			// add button.
			holder.huifu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
						TaskShow.lv_huifu.setEnabled(true);
						TaskShow.et_huifu.setEnabled(true);
						TaskShow.img_add.setEnabled(true);
						mPopupWindow = null;
					}
					
				}
			});
			
			final Huifu huifu = list.get(position-1);
			final User user = users.get(position - 1);
			
			String imgurl_head = user.getHeadimgurl();
			ImageView imageView=(ImageView) convertView.findViewById(R.id.huifu_head);
			imageLoader.displayImage(imgurl_head, imageView, options, animateFirstListener);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, UserPage.class);
					intent.putExtra("id", user.getId());
					context.startActivity(intent);
				}
			});
		
			
			holder.img_show_identify.setBackgroundResource(user.getIdentify());
			// With no picture url the content area is cleared; otherwise it holds exactly one
			// 100dp square picture.
			if(huifu.getImgurl().isEmpty() &&  huifu.getImgurl().equals("")){
				holder.lin_neirong.removeAllViews();
			}else{
				final String reviewurl = huifu.getImgurl();
				final ImageView reviewImg = new ImageView(inflater.getContext());
				reviewImg.setScaleType(ScaleType.CENTER_CROP);
				// The url is loaded without its last character; the enlarged view in the popup
				// trims it the same way.
				imageLoader.displayImage(reviewurl.substring(0, (reviewurl.length()-1)), reviewImg, options2, animateFirstListener);
				float scale = inflater.getContext().getResources().getDisplayMetrics().density;
				reviewImg.setLayoutParams(new ViewGroup.LayoutParams((int)(100*scale+0.5f), (int)(100*scale+0.5f)));
				reviewImg.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the picture toggles a full-screen popup under TaskShow.tv_back
						// that shows it enlarged. A tap anywhere on the popup's content closes it.
						if (mPopupWindow != null){
							mPopupWindow.dismiss();
							mPopupWindow  = null;
						}else{
							View popupWindow = LayoutInflater.from(context).inflate(R.layout.imageshow,null);
							mPopupWindow = new PopupWindow(popupWindow,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
							mPopupWindow.showAsDropDown(TaskShow.tv_back, 0, 0);
							mPopupWindow.setFocusable(true);
							mPopupWindow.setOutsideTouchable(true);
							popupWindow.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(mPopupWindow.isShowing()){
										mPopupWindow.dismiss();
										mPopupWindow = null;
									}
									
								}
							});
							
							ImageView img = (ImageView) popupWindow.findViewById(R.id.img_s);
							
							imageLoader.displayImage(reviewurl.substring(0, (reviewurl.length()-1)), img, options2, animateFirstListener);
							
						}
					}
				});
				
				holder.lin_neirong.removeAllViews();
				holder.lin_neirong.addView(reviewImg);
			}
			holder.tv_huifu_name.setText(user.getNickname());
			holder.img_huifu_sex.setBackgroundResource(user.getSeximg());
			
			holder.tv_huifu_time.setText(MessageTools.getDateFormat(huifu.getCreatetime()));
			
			
			// The reply content is a JSON array. Element 0's "content" is the reply text, and each
			// later element adds a line "name1 回复 name2" with both names coloured, followed by its
			// content. If parsing fails, the trace is printed and the rest of the row is still
			// filled, with whatever text had been appended up to that point.
			try {
				JSONArray jsar = new JSONArray(huifu.getContent());
				
				String jsobstr = jsar.get(0).toString(); 
				JSONObject jsob = new JSONObject(jsobstr); 
				
				holder.tv_huifu.append(jsob.getString("content"));
				
				if(jsar.length()>1){
					for(int i=1;i<jsar.length();i++){
						String hfjsobstr = jsar.get(i).toString();
						JSONObject hfjsob = new JSONObject(hfjsobstr);
						
						holder.tv_huifu.append("\n");
						holder.tv_huifu.append(Html.fromHtml("<font color=\"#45a4e8\">"+hfjsob.getString("name1")));
						holder.tv_huifu.append(" 回复 ");
						holder.tv_huifu.append(Html.fromHtml("<font color=\"#45a4e8\">"+hfjsob.getString("name2")));
						holder.tv_huifu.append(hfjsob.getString("content"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The status text, its colour and the flag icon all come from the reply itself.
			holder.tv_huifu_flag.setText(huifu.getTtype());
			holder.tv_huifu_flag.setTextColor(context.getApplicationContext().getResources().getColor(huifu.getColor()));
			holder.img_huifu_flag.setBackgroundResource(huifu.getFlag());

			// The current user's own replies get a transparent button that is not clickable; the
			// click handler below also returns early for them.
			if(user.getId().equals(AppConstant.userID)){
				holder.imgbtn_huifu.setBackgroundResource(R.drawable.touming);
				holder.imgbtn_huifu.setClickable(false);
			}
			holder.imgbtn_huifu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View view) {
					// Behaviour depends on whether the logged-in user is the task's publisher
					// (TaskShow.userid). A non-publisher can only reply to someone else's reply.
					// The publisher gets a popup menu with private message, reply, thanks and
					// best.
					if (!AppConstant.userID.equals(TaskShow.userid)) {
						//登陆用户不是发起人
						if(user.getId().equals(AppConstant.userID)){
							//评论人是本人
							return;
						}
						// TaskShow.position records which reply is being answered, and huifulevel
						// 2 marks a reply to a reply; Showname puts the author's nickname into the
						// input.
						TaskShow.position = position-1;
						AppConstant.huifulevel = 2;
						float scale = context.getResources().getDisplayMetrics().density;
						TaskShow.Showname(user.getNickname(),scale);
						TaskShow.lv_huifu.setEnabled(true);
						TaskShow.et_huifu.setEnabled(true);
						TaskShow.img_add.setEnabled(true);
						
					}else{
						//登陆用户是发起人
						if(user.getId().equals(AppConstant.userID)){
							return;
						}
						// A second tap on a button while a popup is open only closes that popup.
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
							TaskShow.lv_huifu.setEnabled(true);
							mPopupWindow = null;
						}else{
							float scale = context.getResources().getDisplayMetrics().density;
							View popupWindow = LayoutInflater.from(context).inflate(R.layout.popup_window,null);
							mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
							mPopupWindow.setOutsideTouchable(true);
							popupWindow.setFocusable(true);
							// The menu is anchored to the tapped button, shifted up by 24dp (for
							// example 48px at density 2.0).
							mPopupWindow.showAsDropDown(view, 0, (int) (-24 * scale + 0.5f));
							popupWindow.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									mPopupWindow.dismiss();
									TaskShow.lv_huifu.setEnabled(true);
									mPopupWindow = null;
								}
							});
							// The list stays disabled while the menu is open; each menu action and
							// the tap on the popup's content re-enables it.
							TaskShow.lv_huifu.setEnabled(false);
							LinearLayout lin_hf = (LinearLayout) popupWindow.findViewById(R.id.lin_pop_hf);
							LinearLayout lin_gx = (LinearLayout) popupWindow.findViewById(R.id.lin_pop_gx);
							LinearLayout lin_zj = (LinearLayout) popupWindow.findViewById(R.id.lin_pop_zuijia);
							LinearLayout lin_sx = (LinearLayout) popupWindow.findViewById(R.id.lin_pop_sx);
							lin_sx.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Private message: records the reply index, closes the menu
									// and asks TaskShow to open its dialog from the current user
									// to the reply's author.
									TaskShow.position = position-1;
									mPopupWindow.dismiss();
									TaskShow.showSXDialog(AppConstant.userID,user.getId());	
									
									TaskShow.lv_huifu.setEnabled(true);
									TaskShow.et_huifu.setEnabled(true);
									TaskShow.img_add.setEnabled(true);
									mPopupWindow = null;
								}
							});
							//回复
							lin_hf.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									Log.i("Main", "你点击了回复--->");
									TaskShow.position = position-1;
									AppConstant.huifulevel = 2;
									float scale = context.getResources().getDisplayMetrics().density;
									TaskShow.Showname(user.getNickname(),scale);
									mPopupWindow.dismiss();
									TaskShow.lv_huifu.setEnabled(true);
									TaskShow.et_huifu.setEnabled(true);
									TaskShow.img_add.setEnabled(true);
									mPopupWindow = null;
								}
							});
							//感谢
							lin_gx.setOnClickListener(new OnClickListener() {
								@SuppressLint("ResourceAsColor")
								@Override
								public void onClick(View view) {
									// A reply can be marked only once: if it already has "最佳" or
									// "感谢", a toast tells which and nothing changes.
									if (list.get(position-1).getTtype().equals("最佳") || list.get(position-1).getTtype().equals("感谢")) {
										if(list.get(position-1).getTtype().equals("感谢")){
											Tool.showToast(context, "本条回复已经被感谢了");
										}else{
											Tool.showToast(context, "本条回复已经被选为最佳了");
										}
									} else {
										// Scans every reply by the same author. b becomes 1 for a
										// "最佳" reply and 2 for a "感谢" reply, and a later match
										// overwrites an earlier one. For example, "最佳" at index 0
										// and "感谢" at index 2 end with b = 2. Thanks is only sent
										// when b stays 0.
										int b = 0;
										for (int i = 0; i < list.size(); i++) {
											if (users.get(i).getId().equals(user.getId())) {
												if(list.get(i).getTtype().equals("最佳") || list.get(i).getTtype().equals("感谢")){
													if(list.get(i).getTtype().equals("最佳")){
														b = 1;
													}else{
														b = 2;
													}
												}
											}
										}
										if (b == 1) {
											Tool.showToast(context, "这位邻居已经有评论被选为最佳了");
										} else if (b==2) {
											Tool.showToast(context, "这位邻居已经有评论被感谢了");
										}else{
											TaskShow.Thanks(position-1);
										}
									}
								}
							});
							//最佳
							lin_zj.setOnClickListener(new OnClickListener() {
								@SuppressLint("ResourceAsColor")
								@Override
								public void onClick(View v) {
									// Only one reply per task may be best, so any existing "最佳"
									// blocks the action before this reply is checked.
									for (int i = 0; i < list.size(); i++) {
										if (list.get(i).getTtype().equals("最佳")) {
											Tool.showToast(context, "本任务已经有被选为最佳的回复了");
											return;
										} 
									}
									if (list.get(position-1).getTtype().equals("最佳")) {
										Tool.showToast(context, "本条回复已经被选为最佳了");
									} else if (list.get(position-1).getTtype().equals("感谢")) {
										Tool.showToast(context, "本条回复已经被感谢了");
									}else {
										// Replies written by the publisher cannot be made best.
										// For other authors, a best or thanked reply by the same
										// author blocks it; the later index wins as in the thanks
										// check.
										if(!user.getId().equals(TaskShow.userid)){
											int b = 0;
											for (int i = 0; i < list.size(); i++) {
												if (users.get(i).getId().equals(user.getId()) && list.get(i).getTtype().equals("最佳")) {
													b = 1;
												}
												if (users.get(i).getId().equals(user.getId()) && list.get(i).getTtype().equals("感谢")) {
													b = 2;
												}
											}
											if (b==1) {
												Tool.showToast(context, "这位邻居已经有评论被选为最佳了");
											} else if(b==2){
												Tool.showToast(context, "这位邻居已经有评论被感谢了");
											}else{
												// TaskShow.Best receives the reply's index in list,
												// not the row position.
												TaskShow.Best(position-1);
											}
										}else{
											Tool.showToast(context, "您不能对自己的回复设置最佳");
										}
										
									}
								}
							});
						}	
						
					}
				}
			});
		}
		
		return convertView;
	}

	/**
	 * Holds the views of one reply row. It is attached to the row as its tag and filled once per
	 * getView call.
	 */
	class ViewHolder {
		private LinearLayout huifu;
		private ImageView img_show_identify;
		private ImageView img_huifu_sex;
		private ImageButton imgbtn_huifu;
		private ImageView img_huifu_flag;
		private TextView tv_huifu_name;
		private TextView tv_huifu_time;
		private TextView tv_huifu;
		private TextView tv_huifu_flag;
		private LinearLayout  lin_neirong;
		
	}

}
