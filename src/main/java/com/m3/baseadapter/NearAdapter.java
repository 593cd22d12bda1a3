/*
 * Shows tasks by pairing each Task in lists with the User at the same index in users, reusing row
 * views through a ViewHolder held in the tag. Each bind loads the user's head image and sizes the
 * urgency flag from the task's flag size in dp. It also fills in the title, nickname, money, sex,
 * type, status, refresh time and community id. Tapping the head image opens UserPage with the
 * user's id under "id".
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.m3.activity.R;
import com.m3.activity.main.UserPage;
import com.m3.pojo.Task;
import com.m3.pojo.User;
import com.m3.tools.AnimateFirstDisplayListener;
import com.m3.tools.MessageTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class NearAdapter extends BaseAdapter {
	private List<Task> lists;
	private LayoutInflater flater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context context;
	private List<User> users;

	public NearAdapter(List<Task> lists, List<User> users, Context context) {
		this.lists = lists;
		this.users = users;
		flater = LayoutInflater.from(context);
		this.context = context;
		// Missing urls and images still loading show the photo drawable, failed loads show
		// ic_error, and loaded images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.photo)
				.showImageForEmptyUri(R.drawable.photo)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// The count follows lists only. users must hold at least as many entries, because getView
		// reads both lists at the same position.
		return lists == null ? 0 : lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();

			v = flater.inflate(R.layout.fjlistitem, null);
			holder.img_hurry = (ImageView) v.findViewById(R.id.fj_img_hurry);
			holder.tv_list_title = (TextView) v.findViewById(R.id.fj_tv_title);
			holder.tv_list_name = (TextView) v.findViewById(R.id.fj_tv_name);
			holder.img_sex = (ImageView) v.findViewById(R.id.fjsex);
			holder.tv_list_adress = (TextView) v.findViewById(R.id.fj_tv_zone);
			holder.tv_list_money = (TextView) v.findViewById(R.id.fj_tv_money);
			holder.img_mon = (ImageView) v.findViewById(R.id.fj_img_money);
			holder.img_type = (TextView) v.findViewById(R.id.fj_img_type);
			holder.tv_list_result = (TextView) v
					.findViewById(R.id.fj_tv_list_result);
			holder.tv_list_time = (TextView) v.findViewById(R.id.fj_tv_list_time);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		final Task message = lists.get(position);
		final User user = users.get(position);
		String imageurl = user.getHeadimgurl();
		// The head image view is looked up on every bind rather than being kept in the holder.
		ImageView imageView = (ImageView) v.findViewById(R.id.fj_img_head);
		imageLoader.displayImage(imageurl, imageView, options,
				animateFirstListener);
		// The listener is replaced on each bind, so a recycled row opens the user it now shows.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserPage.class);
				intent.putExtra("id", user.getId());
				context.startActivity(intent);
			}
		});

		// getLevel, getMoneyflag, getSeximg and getTtype are all used as drawable resource ids.
		holder.img_hurry.setBackgroundResource(message.getLevel());
		// Converts dp to pixels with rounding. A flag size of 20 at density 1.5 gives 20*1.5+0.5 =
		// 30.5, cast to 30 px, and the 6 dp top margin gives 9.5, cast to 9 px.
		float scale = context.getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (message.getLevelflagsize() * scale + 0.5f), (int) (message.getLevelflagsize() * scale + 0.5f));
		lp.topMargin = (int) (6 * scale + 0.5f);
		holder.img_hurry.setLayoutParams(lp);
		holder.tv_list_title
				.setText(message.getTitle().replace("\r", "").replace("\n", ""));
		holder.tv_list_name.setText(user.getNickname());

		holder.tv_list_money.setText(message.getMoney() + "");
		holder.img_mon.setBackgroundResource(message.getMoneyflag());
		holder.img_sex.setBackgroundResource(user.getSeximg());
		holder.img_type.setText(message.getType());
		holder.img_type.setBackgroundResource(message.getTtype());
		holder.tv_list_result.setText(message.getStatus());
		// getTextcolor returns a color resource id, which is resolved through the application
		// context's resources.
		holder.tv_list_result.setTextColor(context.getApplicationContext()
				.getResources().getColor(message.getTextcolor()));
		holder.tv_list_time.setText(MessageTools.getDateFormat(message
				.getRefreshtime()));
		// The community id is wrapped in parentheses, so 12 is shown as "(12)".
		holder.tv_list_adress.setText("(" + message.getCommunity_id() + ")");

		return v;
	}

	class ViewHolder {
		private ImageView img_hurry;
		private TextView tv_list_title;
		private TextView tv_list_name;
		private ImageView img_sex;
		private TextView tv_list_adress;
		private TextView tv_list_money;
		private TextView img_type;
		private TextView tv_list_result;
		private TextView tv_list_time;
		private ImageView img_mon;
	}
}
