/*
 * Lists system messages with a title, a time and a button, reusing row views through a ViewHolder
 * held in the tag. Pressing a row's button opens that message's content. Content containing http
 * opens as a page in WebShow, and any other content opens as text in Xiangqing.
 */
package com.m3.baseadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.m3.activity.R;
import com.m3.activity.main.WebShow;
import com.m3.activity.me.notification.Xiangqing;
import com.m3.pojo.XitongMessage;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<XitongMessage> list;
	private Context context;

	public MessageAdapter(Context context, List<XitongMessage> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final XitongMessage xitongMessage = list.get(position);
		ViewHolder holder = null;
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.classlist_item, null);
			holder.tv_content = (TextView) v.findViewById(R.id.ms_content);
			holder.tv_time = (TextView) v.findViewById(R.id.ms_time);
			holder.turn = (Button) v.findViewById(R.id.bt_ms);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.tv_content.setText(xitongMessage.getTitle());
		holder.tv_time.setText(xitongMessage.getTime());
		// A new listener is set on every bind because a recycled row may now show another
		// position; it replaces the previous one.
		holder.turn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The content is read from the list by position when the button is pressed, not
				// taken from the message captured at bind time.
				String content = list.get(position).getContent();
				// The substring http anywhere in the content counts, not only at the start. Such
				// content goes to WebShow under "url", and everything else goes to Xiangqing under
				// "content".
				boolean isUrl = content.contains("http");
				
				if(isUrl){
					Intent intent = new Intent(context, WebShow.class);
					intent.putExtra("url", content);
					context.startActivity(intent);
				}else {
					Intent intent = new Intent(context, Xiangqing.class);
					intent.putExtra("content", content);
					context.startActivity(intent);
				}
				}
		});
		return v;
	}

	class ViewHolder {
		private TextView tv_content;
		private TextView tv_time;
		private Button turn;
	}

}
