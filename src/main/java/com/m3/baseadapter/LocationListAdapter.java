/*
 * Shows places as rows of a name and a distance taken from two lists matched by index, reusing row
 * views through a ViewHolder held in the tag.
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

import java.util.List;

public class LocationListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> list_name;
	private List<String> list_distance;

	/**
	 * Distances come first in the argument order and names second.
	 */
	public LocationListAdapter(Context context, List<String> list_distance,
			List<String> list_name) {
		inflater = LayoutInflater.from(context);
		this.list_name = list_name;
		this.list_distance = list_distance;
	}

	@Override
	public int getCount() {
		// The row count follows the name list only, so the distance list must have at least as
		// many entries.
		return list_name == null ? 0 : list_name.size();
	}

	@Override
	public Object getItem(int position) {
		return list_name.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		String name=list_name.get(position);
		// The unit 米 is appended to the distance, so "120" is shown as "120米".
		String distance=list_distance.get(position)+"米";
		ViewHolder holder = null;
		// The two text views are inflated and looked up only for a new row; a recycled row brings
		// its holder in the tag.
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.locationlist, null);
			holder.tv_distance = (TextView) v
					.findViewById(R.id.text_location_distance);
			holder.tv_name = (TextView) v
					.findViewById(R.id.text_location_name);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		holder.tv_distance.setText(distance);
		holder.tv_name.setText(name);
		return v;
	}

	class ViewHolder {
		private TextView tv_name;
		private TextView tv_distance;
	}

}
