/*
 * Binds a list of History records to rows of R.layout.historylist, each showing the title, a
 * formatted time, a colored status, a count labelled 雷锋 and a money icon. Views are looked up once
 * per inflated row and kept in a ViewHolder stored as the row's tag, so recycled rows skip
 * findViewById and only have their values reset on each bind.
 */
package com.m3.baseadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.m3.activity.R;
import com.m3.pojo.History;
import com.m3.tools.MessageTools;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
    private List<History> list;
    private Context context;
    
	public HistoryAdapter(Context context,List<History> list) {
		inflater = LayoutInflater.from(context);
		this.list=list;
		this.context=context;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still index it directly.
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

	@SuppressLint({ "InflateParams", "UseValueOf" })
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.historylist, null);
            holder.tv_title = (TextView) v.findViewById(R.id.th_title);
            holder.tv_time = (TextView) v.findViewById(R.id.th_time);
            holder.tv_status = (TextView) v.findViewById(R.id.th_status);
            holder.tv_leifeng = (TextView) v.findViewById(R.id.th_leifeng);
            holder.img_money = (ImageView) v.findViewById(R.id.img_thmoney);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        History history = list.get(position);
        // A leifeng value of 3 is shown as "雷锋(3)".
        holder.tv_leifeng.setText("雷锋("+ history.getLeifeng() + ")");
        holder.tv_time.setText(MessageTools.getDateFormat(history.getTime()));
        holder.tv_status.setText(history.getStatus());
        // getColor is treated as a color resource id and resolved through the application
        // context's resources.
        holder.tv_status.setTextColor(context.getApplicationContext().getResources().getColor(history.getColor()));
        // getMoneyflag is used as a drawable resource id, set as the image's background.
        holder.img_money.setBackgroundResource(history.getMoneyflag());
        // Carriage returns and line feeds are removed, so a title such as "a\r\nb" shows as "ab"
        // on a single line.
        holder.tv_title.setText( history.getTitle().replace("\r", "").replace("\n", ""));
        return v;
    }

	
	class ViewHolder 
	{
		 private  TextView tv_status;
		 private  TextView tv_title;
		 private  TextView tv_time;
		 private  TextView tv_leifeng;
		 private  ImageView img_money;
	}
}
