/*
 * Binds YouhuiQuan coupons to rows from youhuiquan_item, reusing child views through a ViewHolder
 * kept in the row's tag. Each bind copies the coupon's background and stamp drawable ids, its
 * amount with "元" appended, its description and its date text into the row.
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
import com.m3.pojo.YouhuiQuan;

import java.util.ArrayList;

/**
 * 优惠券列表。The background and the stamp are the drawable ids the wallet screen put into each
 * coupon (valid or grey, no stamp or the "unused" stamp), and the date already carries its
 * "有效期至 " prefix.
 */
public class YouhuiquanAdapter extends BaseAdapter {
	/**
	 * Kept as passed in; a null list gives zero rows.
	 */
	private ArrayList<YouhuiQuan> list;
	private LayoutInflater inflater;

	/**
	 * Takes the list first and the context second, the reverse of the other adapters.
	 */
	public YouhuiquanAdapter(ArrayList<YouhuiQuan> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.youhuiquan_item, null);
			// Kept as a plain View because only its background is ever set.
			holder.lin_bg = v.findViewById(R.id.youhuiquan_bg);
			holder.img_stamp = (ImageView) v.findViewById(R.id.youhuiquan_stamp);
			holder.tv_money = (TextView) v.findViewById(R.id.youhuiquan_money);
			holder.tv_discribe = (TextView) v.findViewById(R.id.youhuiquan_discribe);
			holder.tv_date = (TextView) v.findViewById(R.id.youhuiquan_date);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		YouhuiQuan yhq = list.get(position);
		// Background and stamp are rewritten on every bind so a recycled row never keeps the
		// previous coupon's look. An id of 0 removes the background.
		holder.lin_bg.setBackgroundResource(yhq.getBackground());
		// The stamp is drawn as the ImageView's background, not its image source.
		holder.img_stamp.setBackgroundResource(yhq.getStamp());
		// A null amount prints as "null元".
		holder.tv_money.setText(yhq.getMoney() + "元");
		holder.tv_discribe.setText(yhq.getDiscribe());
		holder.tv_date.setText(yhq.getDate());
		return v;
	}

	class ViewHolder {
		private View lin_bg;
		private ImageView img_stamp;
		private TextView tv_money;
		private TextView tv_discribe;
		private TextView tv_date;
	}
}
