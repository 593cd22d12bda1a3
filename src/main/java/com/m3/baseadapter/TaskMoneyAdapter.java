/*
 * Shows Task entries as rows of the taskmoneylist layout, with title, refresh time, elapsed
 * duration and amount. getView reuses a recycled row through the ViewHolder kept in its tag. The
 * private FomatTime helper treats the createtime text as a count of minutes and turns it into a
 * minutes, hours or days label.
 */
package com.m3.baseadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.m3.activity.R;
import com.m3.pojo.Task;
import com.m3.tools.MessageTools;

import java.util.List;

public class TaskMoneyAdapter extends BaseAdapter{
	private List<Task> list;
	private LayoutInflater inflater;
	public TaskMoneyAdapter(Context context, List<Task> list){
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * An empty or literal "null" input gives an empty label; any other text must parse as an int,
	 * or parseInt throws. Integer division truncates, so 90 gives 1小时, 3000 gives 2天 and 45 stays
	 * 45分钟.
	 */
	private  String FomatTime(String str){
		if(str.equals("") || str.equals("null")){
			str = "";
		}else{
			int time = Integer.parseInt(str);
			if(60<time && time<1440){
				str = (time/60)+"小时";
			}else if(time>1440){
				str = (time/1440)+"天";
			}else{
				str = time+"分钟";
			}
		}
		return str;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		Task item = list.get(position);
		if(v == null){
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.taskmoneylist, null);
			holder.tv_name = (TextView) v.findViewById(R.id.tml_title);
			holder.createtime = (TextView) v.findViewById(R.id.tml_createtime);
			holder.tv_time = (TextView) v.findViewById(R.id.tml_time);
			holder.money = (TextView) v.findViewById(R.id.tml_mon);
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}
		// Carriage returns and newlines are removed so a multi-line title shows as one run of
		// text.
		holder.tv_name.setText(item.getTitle().replace("\r", "").replace("\n", ""));
		holder.tv_time.setText(MessageTools.getDateFormat(item.getRefreshtime()));
		FomatTime(item.getCreatetime());
		holder.createtime.setText("任务已进行"+FomatTime(item.getCreatetime()));
		holder.money.setText(item.getMoney());
		return v;
	}
	
	class ViewHolder{
		private TextView tv_name;
		private TextView createtime;
		private TextView tv_time;
		private TextView money;
	}

}
