/*
 * Binds Order entries to rows from waiting_order_item, showing title, type, price, appointment
 * time, address and the orderer's head image. Row views are found once per inflated row and kept
 * in a ViewHolder in the tag. The image options are built once in the constructor and shared by
 * every row. Each bind hands the head image url to the shared Universal Image Loader, which fills
 * the CircleImageView asynchronously.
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
import com.m3.pojo.Order;
import com.m3.tools.AnimateFirstDisplayListener;
import com.m3.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * 师傅抢单列表的适配器：每行显示维修项目、服务类型、价格、预约时间、地址和下单邻居的头像。
 */
public class WaitingOrderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Order> list;
	private DisplayImageOptions options;
	/**
	 * The library's process-wide instance; ImageLoader must have been initialised with a
	 * configuration before displayImage is called, or the library throws.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One listener instance serves every row's image load.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public WaitingOrderAdapter(Context context, List<Order> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		// The photo drawable shows while loading, for an empty url and when loading fails. Memory
		// and disc caching let rows scrolled back into view reuse already loaded images.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.photo)
				.showImageForEmptyUri(R.drawable.photo)
				.showImageOnFail(R.drawable.photo).cacheInMemory(true)
				.cacheOnDisc(true).build();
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
		// A recycled row keeps its holder, so every field set below must be set on each bind, or
		// it would show the previous order.
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.waiting_order_item, null);
			holder.img_head = (CircleImageView) v
					.findViewById(R.id.waiting_order_head);
			holder.order_title = (TextView) v
					.findViewById(R.id.waiting_order_title);
			holder.order_type = (TextView) v
					.findViewById(R.id.waiting_order_type);
			holder.order_price = (TextView) v
					.findViewById(R.id.waiting_order_price);
			holder.order_time = (TextView) v
					.findViewById(R.id.waiting_order_time);
			holder.order_address = (TextView) v
					.findViewById(R.id.waiting_order_address);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		Order order = list.get(position);
		holder.order_title.setText(order.getTitle());
		holder.order_type.setText(order.getType());
		// getMoney is already "面议" or a number with 元.
		holder.order_price.setText("价格：" + order.getMoney());
		// Drops the last five characters of ordertime (the seconds part), as OrderCenterAdapter
		// does.
		String ordertime = order.getOrdertime();
		// Null, and values of five characters or fewer, are shown unchanged; a null then prints as
		// "预约时间：null". A 19-character value keeps its first 14 characters.
		if (ordertime != null && ordertime.length() > 5) {
			ordertime = ordertime.substring(0, ordertime.length() - 5);
		}
		holder.order_time.setText("预约时间：" + ordertime);
		holder.order_address.setText(order.getAddress());
		// Called on every bind, so a recycled CircleImageView is pointed at this row's url, with
		// the stub drawable shown until the image arrives.
		imageLoader.displayImage(order.getHeadimgurl(), holder.img_head,
				options, animateFirstListener);
		return v;
	}

	private class ViewHolder {
		private CircleImageView img_head;
		private TextView order_title;
		private TextView order_type;
		private TextView order_price;
		private TextView order_time;
		private TextView order_address;
	}

}
