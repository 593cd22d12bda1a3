/*
 * Binds a list of Pingjia reviews to rows inflated from descitem, one review per row. A row's
 * child views are looked up once, when the row is first inflated, and kept in a ViewHolder stored
 * in the view's tag. Each later bind only rewrites the name, time, content and rating.
 */
package com.m3.baseadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.m3.activity.R;
import com.m3.pojo.Pingjia;
import com.m3.tools.MessageTools;

import java.util.List;

/**
 * 收到的评价列表：每行显示评价人、时间、内容和星级。The rows look like UsermsgAdapter's review
 * rows; there is no header row here.
 */
public class PingjiaAdapter extends BaseAdapter {
	/**
	 * Read again on every getCount and getView call, so changes to this list appear once the list
	 * view redraws.
	 */
	private List<Pingjia> list;
	private LayoutInflater inflater;

	public PingjiaAdapter(Context context, List<Pingjia> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * A null list gives zero rows instead of a failure.
	 */
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Assumes a non-null list and a position below getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id does not follow its review if the list is reordered.
		return position;
	}

	/**
	 * Inflating with a null root drops the layout_ attributes of the item's root view; the
	 * annotation only silences the lint warning about that.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row runs findViewById. A recycled row reuses the holder from its
		// tag, so all four views must be rewritten below on every bind.
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.descitem, null);
			holder.tv_name = (TextView) v.findViewById(R.id.score_name);
			holder.content = (TextView) v.findViewById(R.id.tv_describe);
			holder.tv_time = (TextView) v.findViewById(R.id.score_time);
			holder.rating = (RatingBar) v.findViewById(R.id.score);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Every field of pj ends up on screen. For the rating, a score of "4" shows four stars,
		// while "4.5", "" or null make Integer.parseInt throw, and the row is not drawn.
		Pingjia pj = list.get(position);
		holder.tv_name.setText("邻居：" + pj.getName());
		holder.tv_time.setText(MessageTools.getDateFormat(pj.getTime()));
		holder.content.setText(pj.getContent());
		// The score string must parse as an integer, as in UsermsgAdapter.
		holder.rating.setRating(Integer.parseInt(pj.getScore()));
		return v;
	}

	class ViewHolder {
		private TextView tv_name;
		private TextView content;
		private TextView tv_time;
		private RatingBar rating;
	}
}
