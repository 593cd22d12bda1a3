/*
 * Feeds a list of Poi places into a list view. getView inflates a map_list_item row only when no
 * recycled row is offered, keeps the row's three child views in a ViewHolder set as its tag, and
 * fills in the name, address and a selection marker from the Poi at that position. The list
 * reference passed in is kept as is, so getCount and getView see the caller's later changes to it.
 */
package com.m3.baseadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.m3.activity.R;
import com.m3.pojo.Poi;

import java.util.ArrayList;
import java.util.List;

public class PoiAdapter extends BaseAdapter {
	private Context context;
	private List<Poi> list = new ArrayList<Poi>();
	public PoiAdapter(Context context,List<Poi> list){
		this.context = context;
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Poi getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (v == null) {
			v = View.inflate(context, R.layout.map_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_site = (TextView) v.findViewById(R.id.map_list_site);
			viewHolder.tv_address = (TextView) v.findViewById(R.id.map_list_address);
			viewHolder.img_selected = (ImageView) v.findViewById(R.id.map_list_img);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		Poi object =  list.get(position);
		// A flag of 1 shows the marker and every other value hides it. Both branches set
		// visibility because a recycled row may still show the previous item's state.
		if(object.getFlag() == 1){
			viewHolder.img_selected.setVisibility(View.VISIBLE);
		}else{
			viewHolder.img_selected.setVisibility(View.GONE);
		}
		viewHolder.tv_site.setText(object.getName());
		viewHolder.tv_address.setText(object.getAddress());
		return v;
	}
	class ViewHolder {
		TextView tv_site;
		TextView tv_address;
		ImageView img_selected;
	}
}
