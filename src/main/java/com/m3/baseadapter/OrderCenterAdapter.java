/*
 * Lists orders with a head image, title, price, booking time, party and state, reusing row views
 * through a ViewHolder held in the tag. Colors, icons and the visibility of a rebook button all
 * come from each Order, and the adapter copies them onto the views. The rebook button starts
 * NewOrder with data from the order and with the static zname and address fields of OrderCenter.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.m3.activity.R;
import com.m3.activity.fix.NewOrder;
import com.m3.activity.fix.OrderCenter;
import com.m3.pojo.Order;
import com.m3.tools.AnimateFirstDisplayListener;
import com.m3.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * 订单管理内容适配器
 */
public class OrderCenterAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Order> list;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context context;

	public OrderCenterAdapter(Context context, List<Order> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// Missing urls, images still loading and failed loads all show the photo drawable, and
		// loaded images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.photo)
				.showImageForEmptyUri(R.drawable.photo)
				.showImageOnFail(R.drawable.photo).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// There is no null check here, so list must be non-null before the adapter is used.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.ordercenterlist_item, null);
			holder.img_head = (CircleImageView) v
					.findViewById(R.id.ordercenterlist_head);
			holder.order_title = (TextView) v
					.findViewById(R.id.ordercenterlist_title);
			holder.order_price = (TextView) v
					.findViewById(R.id.ordercenterlist_price);
			holder.order_time = (TextView) v
					.findViewById(R.id.ordercenterlist_time);
			holder.order_who = (TextView) v
					.findViewById(R.id.ordercenter_list_type);
			holder.order_state = (TextView) v
					.findViewById(R.id.ordercenter_list_state);
			holder.order_priceimg = (ImageView) v.findViewById(R.id.img_price);
			holder.order_timeimg = (ImageView) v.findViewById(R.id.img_time);
			holder.bt_reput = (Button) v.findViewById(R.id.ordercenterlist_reput);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		final Order order = list.get(position);
		// These colors go straight to setTextColor, so they must be color values rather than
		// resource ids.
		holder.order_title.setTextColor(order.getTitle_color());
		holder.order_price.setTextColor(order.getColor());
		holder.order_time.setTextColor(order.getColor());
		holder.order_who.setTextColor(order.getWho_color());
		holder.order_state.setTextColor(order.getState_color());
		// The price and time icons, unlike the colors above, are drawable resource ids.
		holder.order_priceimg.setBackgroundResource(order.getResouse_price());
		holder.order_timeimg.setBackgroundResource(order.getResouse_time());
		holder.order_title.setText(order.getTitle());
		// The last five characters of the order time are dropped, so a 19-character time shows its
		// first 14. A time shorter than five characters makes substring throw.
		holder.order_time.setText("预约时间："
				+ order.getOrdertime().substring(0,
						order.getOrdertime().length() - 5));
		holder.order_price.setText("价格：" + order.getMoney());
		holder.order_state.setText(order.getState());
		holder.order_who.setText(order.getPeople());
		// getShowbutton must return a View visibility constant such as VISIBLE or GONE.
		holder.bt_reput.setVisibility(order.getShowbutton());
		// The listener is replaced on each bind. Because order is final, a press sends the order
		// bound to the row at that time.
		holder.bt_reput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, NewOrder.class);
				// zname and address are read from OrderCenter's static fields when the button is
				// pressed, so they must already be set by then.
				intent.putExtra("zname", OrderCenter.zname);
				intent.putExtra("address", OrderCenter.address);
				intent.putExtra("fix_pro_id", order.getFix_pro_id());
				intent.putExtra("fix_pro_item_id", order.getFix_pro_item_id());
				intent.putExtra("communityid", order.getCommunity_id());
				intent.putExtra("title","重新预约");
				// The money extra carries getYuanjia, not getMoney.
				intent.putExtra("money", order.getYuanjia());
				intent.putExtra("orderdes", order.getOrder_des());
				intent.putExtra("ordertitle", order.getTitle());
				context.startActivity(intent);
			}
		});
		imageLoader.displayImage(order.getHeadimgurl(), holder.img_head,
				options, animateFirstListener);

		return v;
	}

	private class ViewHolder {
		private CircleImageView img_head;
		private TextView order_title;
		private TextView order_price;
		private TextView order_time;
		private TextView order_who;
		private TextView order_state;
		private ImageView order_priceimg;
		private ImageView order_timeimg;
		private Button bt_reput;
	}

}
