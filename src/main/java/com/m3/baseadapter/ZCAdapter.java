package com.m3.baseadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.m3.activity.R;
import com.m3.pojo.Zichan;

import java.util.List;

/**
 * 资产明细：每行显示类别、时间和金额。The amount is shown as the signed whole part followed by
 * "." and the two decimal digits, in the row's colour (black for money out, orange for money in).
 */
public class ZCAdapter extends BaseAdapter {
	private List<Zichan> list;
	private LayoutInflater inflater;
	private Context context;

	public ZCAdapter(Context context, List<Zichan> list) {
		this.inflater = LayoutInflater.from(context);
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
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.zc_item, null);
			holder.tv_title = (TextView) v.findViewById(R.id.zc_title);
			holder.tv_time = (TextView) v.findViewById(R.id.zc_time);
			holder.tv_money = (TextView) v.findViewById(R.id.zc_money);
			holder.tv_tinymoney = (TextView) v.findViewById(R.id.zc_tinymoney);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		Zichan zc = list.get(position);
		holder.tv_title.setText(zc.getTitle());
		holder.tv_time.setText(zc.getTime());
		holder.tv_money.setText(zc.getMoney());
		holder.tv_tinymoney.setText("." + zc.getTinymoney());
		// getColor supplies a color resource id, resolved here into a color. A row whose status
		// MessageTools did not know has no colour id (0) and keeps the layout's colour.
		if (zc.getColor() != 0) {
			int color = context.getResources().getColor(zc.getColor());
			holder.tv_money.setTextColor(color);
			holder.tv_tinymoney.setTextColor(color);
		}
		return v;
	}

	class ViewHolder {
		private TextView tv_title;
		private TextView tv_time;
		private TextView tv_money;
		private TextView tv_tinymoney;
	}
}

