/*
 * Renders Task entries as listitem rows for a task list. getView takes a recycled row's ViewHolder
 * from its tag and loads the poster's avatar through the shared ImageLoader, using the placeholder
 * options built in the constructor. It sets each icon from a drawable resource id held on the
 * Task. Rows whose task belongs to the id given at construction get a different left-edge
 * drawable, and tapping an avatar opens UserPage for that task's user.
 */
package com.m3.baseadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.m3.activity.R;
import com.m3.activity.main.UserPage;
import com.m3.pojo.Task;
import com.m3.tools.AnimateFirstDisplayListener;
import com.m3.tools.MessageTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

@SuppressLint("InflateParams") public class TasklistAdapter extends BaseAdapter{
	public static String  absimg ="";
	private List<Task> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * ImageLoader.getInstance returns one process-wide loader, so its memory and disc caches are
	 * shared with the other adapters that use it.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;
	private String id;
	ViewHolder holder;
	
	public TasklistAdapter(Context context,List<Task> list,String myid,ListView lv){
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.id = myid;
		this.context = context;
		// The photo drawable is shown while an image loads, for an empty URI and on failure, and
		// loaded images are cached both in memory and on disc.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.photo)
		.showImageForEmptyUri(R.drawable.photo)
		.showImageOnFail(R.drawable.photo)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}
	public List<Task> getList() {
		return list;
	}
	/**
	 * Only the reference changes; the caller still has to call notifyDataSetChanged for the list
	 * view to redraw with the new data.
	 */
	public void setList(List<Task> list) {
		this.list = list;
	}
	@Override
	public int getCount() {
		return list == null ? 0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "NewApi", "ResourceAsColor" })
	@Override
	public View getView(int index, View v, ViewGroup parent) {
		if(v == null){
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.listitem, null);
			holder.item_leftline = (ImageView) v.findViewById(R.id.item_leftline);
			holder.img_point = (ImageView) v.findViewById(R.id.img_point);
			holder.tv_count = (TextView) v.findViewById(R.id.tv_count);
			holder.img_hurry = (ImageView) v.findViewById(R.id.img_hurry);
			holder.img_ide = (ImageView) v.findViewById(R.id.img_identify);
			holder.tv_list_title = (TextView) v.findViewById(R.id.tv_list_title);
			holder.tv_list_name = (TextView) v.findViewById(R.id.tv_list_name);
			holder.tv_list_money = (TextView) v.findViewById(R.id.tv_list_money);
			holder.tv_list_time = (TextView) v.findViewById(R.id.tv_list_time);
			holder.img_type = (TextView) v.findViewById(R.id.img_type);
			holder.tv_list_result = (TextView) v.findViewById(R.id.tv_list_result);
			holder.img_mon = (ImageView) v.findViewById(R.id.img);
			holder.img_sex = (ImageView) v.findViewById(R.id.sex);
			holder.img_head =  (ImageView) v.findViewById(R.id.img_head);
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}
		
		// Declared final so the click listener created below can capture this row's task.
		final Task message = list.get(index);
		String imageUrl = message.getHeadimg();
		imageLoader.displayImage(imageUrl,holder.img_head, options, animateFirstListener);
		// A new listener is set on every bind, so a recycled avatar always opens the user of the
		// task now shown, passed under the extra key id.
		holder.img_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,UserPage.class);
				intent.putExtra("id", message.getUser_id());
				context.startActivity(intent);
			}
		});
		// Keeping the avatar non-focusable lets taps on the rest of the row still reach the
		// ListView's item click handling.
		holder.img_head.setFocusableInTouchMode(false);
		holder.img_head.setFocusable(false);
		
		if(id.equals(message.getUser_id())){
			holder.item_leftline.setBackgroundResource(R.drawable.list_left_line);
		}else{
			holder.item_leftline.setBackgroundResource(R.drawable.list_left_whiteline);
		}
		// Appending an empty string turns the value into a String, so setText shows the count
		// instead of looking up a number as a string resource id.
		holder.tv_count.setText(message.getMessagecount()+"");//未读消息数量
		holder.img_point.setBackgroundResource(message.getPoint());
		holder.img_ide.setBackgroundResource(message.getIdentify());
		holder.img_hurry.setBackgroundResource(message.getLevel());//紧急程度
		
		//标签大小
		float scale = context.getResources().getDisplayMetrics().density;
		// The flag size is given in dp and converted to pixels with rounding: size 20 at density
		// 1.5 gives (int)(30.5) = 30 px for both width and height.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (message.getLevelflagsize()*scale+0.5f), (int) (message.getLevelflagsize()*scale+0.5f));
		// A 4 dp top margin, which at density 1.5 is (int)(6.5) = 6 px.
		lp.topMargin = (int) (4*scale+0.5f);
		holder.img_hurry.setLayoutParams(lp);
		
		holder.tv_list_title.setText(message.getTitle().replace("\n", "").replace("\r",""));//任务标题
		holder.tv_list_name.setText(message.getNickname());//用户昵称
		holder.tv_list_money.setText(message.getMoney());//金额
		holder.tv_list_time.setText(MessageTools.getDateFormat(message.getRefreshtime()));//刷新时间
		holder.img_type.setText(message.getType());//任务种类
		holder.img_type.setBackgroundResource(message.getTtype());
		holder.tv_list_result.setText(message.getStatus());//任务状态
		// getTextcolor returns a colour resource id, which is resolved here through the
		// application's resources.
		holder.tv_list_result.setTextColor(context.getApplicationContext().getResources().getColor(message.getTextcolor()));//颜色
		holder.img_mon.setBackgroundResource(message.getMoneyflag());
		holder.img_sex.setBackgroundResource(message.getSeximg());//设置用户性别
		return v;
	}
	
	class ViewHolder{
		private ImageView item_leftline;
		private ImageView img_point;
		private TextView tv_count;
		private ImageView img_hurry;
		private ImageView img_ide;
		private TextView tv_list_title;
		private TextView tv_list_name;
		private ImageView img_sex;
		private TextView tv_list_money;
		private TextView tv_list_time;
		private TextView img_type;
		private TextView tv_list_result;
		private ImageView img_mon;
		private ImageView img_head;
	}
}
