/*
 * Binds History records to rows of R.layout.trhistorylist that, besides the title, time, status
 * and 雷锋 count, show the poster's nickname, identity and sex icons and a head image loaded from a
 * URL. Views are cached in a ViewHolder stored as the row's tag, and each bind resets every text,
 * icon, image and the click listener, so a recycled row shows only its current record. Tapping the
 * head image opens UserPage for that record's user.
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
import android.widget.TextView;

import com.m3.activity.R;
import com.m3.activity.main.UserPage;
import com.m3.pojo.History;
import com.m3.tools.AnimateFirstDisplayListener;
import com.m3.tools.MessageTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class HistoryTarenAdapter extends BaseAdapter {
	
	/**
	 * Every row loads through this one shared loader, with the same options and
	 * animateFirstListener on each call.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options ;
	private LayoutInflater inflater;
    private List<History> list;
    private Context context;
	public HistoryTarenAdapter(Context context,List<History> list) {
		inflater = LayoutInflater.from(context);
		this.list=list;
		this.context=context;
		// While loading, the head shows R.drawable.photo, which is also used for an empty URL; a
		// failed load shows ic_error; results are cached in memory and on disc.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.photo)
		.showImageForEmptyUri(R.drawable.photo).showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true).cacheOnDisc(true).build();
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.trhistorylist, null);
            holder.tv_title = (TextView) v.findViewById(R.id.tr_title);
            holder.tv_time = (TextView) v.findViewById(R.id.tr_time);
            holder.tv_status = (TextView) v.findViewById(R.id.tr_status);
            holder.tv_leifeng = (TextView) v.findViewById(R.id.tr_leifeng);
            holder.img_identify = (ImageView) v.findViewById(R.id.imgtr_identify);
            
            holder.img_sex=(ImageView) v.findViewById(R.id.lssex);
            holder.tv_nickname = (TextView) v.findViewById(R.id.tr_name);
            holder.img_head = (ImageView) v.findViewById(R.id.tr_head);
            
            
            
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // history is final so the click listener below can capture it; because a new listener is
        // installed on every bind, a recycled row opens its current user, not the one it showed
        // before.
        final History history = list.get(position);
        holder.tv_nickname.setText(history.getNickname());
        holder.tv_title.setText(history.getTitle().replace("\r", "").replace("\n", ""));
        holder.tv_time.setText(MessageTools.getDateFormat(history.getTime()));
        holder.tv_leifeng.setText("雷锋("+ history.getLeifeng() + ")");
        // getIdentify and getSex are used as drawable resource ids, set as image backgrounds.
        holder.img_identify.setBackgroundResource(history.getIdentify());
        holder.img_sex.setBackgroundResource(history.getSex());
        String imgurl = history.getHeadimgurl();
        imageLoader.displayImage(imgurl, holder.img_head, options, animateFirstListener);
        //点击头像打开用户主页
		holder.img_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The user id is passed to UserPage under the "id" extra.
				Intent intent = new Intent(context,UserPage.class);
		 		intent.putExtra("id", history.getUser_id());
		 		context.startActivity(intent);
			}
		 });
		 
        holder.tv_status.setText(history.getStatus());
        // As in the status text, getColor is a color resource id resolved through the application
        // context.
        holder.tv_status.setTextColor(context.getApplicationContext().getResources().getColor(history.getColor()));
        return v;
    }

	
	class ViewHolder 
	{
		 private  TextView tv_status;
		 private  TextView tv_title;
		 private  TextView tv_time;
		 private  TextView tv_leifeng;
		 private  TextView tv_nickname;
		 private  ImageView img_identify;
		 private  ImageView img_head;
		 private ImageView img_sex;
	}
}
