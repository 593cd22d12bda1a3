/*
 * Lists selectable items with a radio icon, title, content and money, reusing row views through a
 * ViewHolder held in the tag. Each bind draws the radio icon and title color from the bean's flag.
 * A changed flag therefore shows only once that row is bound again.
 */
package com.m3.baseadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.m3.activity.R;
import com.m3.pojo.PhoneCopyBean;

import java.util.ArrayList;
import java.util.List;

public class PhoneCopyAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty ArrayList with its argument, and the adapter reads that
	 * list directly.
	 */
	private List<PhoneCopyBean> phoneList = new ArrayList<PhoneCopyBean>();

	private Context context;

	public PhoneCopyAdapter(List<PhoneCopyBean> phoneList, Context context) {
		super();
		this.phoneList = phoneList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return phoneList.size();
	}

	@Override
	public PhoneCopyBean getItem(int position) {
		return phoneList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.phone_copy_list_item, null);
			holder = new ViewHolder();
			holder.radioImage = (ImageView) convertView
					.findViewById(R.id.phone_copy_list_radio);
			holder.title = (TextView) convertView
					.findViewById(R.id.phone_copy_list_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.phone_copy_list_content);
			holder.money = (TextView) convertView
					.findViewById(R.id.phone_copy_list_money);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhoneCopyBean phoneCopy = phoneList.get(position);
		holder.title.setText(phoneCopy.getTitle());
		holder.content.setText(phoneCopy.getContent());
		holder.money.setText(phoneCopy.getMoney());
		// Only flag 1 counts as checked and shows radio_button_1 with the checked title color. Any
		// other value shows radio_button_0 with the unchecked color.
		if (phoneCopy.getFlag()==1) {
			holder.radioImage.setBackgroundResource(R.drawable.radio_button_1);
			holder.title.setTextColor(context.getResources().getColor(R.color.title_color_checked));
		} else {
			holder.radioImage.setBackgroundResource(R.drawable.radio_button_0);
			holder.title.setTextColor(context.getResources().getColor(R.color.title_color_unchecked));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView radioImage;
		TextView title;
		TextView content;
		TextView money;
	}
}
