/*
 * Adapter for a horizontal list of service types. Row i shows titles[i] and loads imgUrls[i] as
 * its icon through the shared ImageLoader. An empty URI or a failed load shows the error drawable,
 * and images are cached in memory and on disk. Row views are recycled through a ViewHolder stored
 * as the view's tag.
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
import com.m3.tools.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 维修服务类型的横向列表：每项一个图标和一个名称。titles and imgUrls are parallel arrays of the
 * same length, one entry per service type.
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private String[] titles;
	private String[] imgUrls;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Passed to every displayImage call as the loading listener.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public HorizontalListViewAdapter(Context appCtx, String[] titles, String[] imgUrls) {
		this.inflater = LayoutInflater.from(appCtx);
		this.titles = titles;
		this.imgUrls = imgUrls;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_error)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// The count follows titles, with null counting as 0, so imgUrls needs an entry for every
		// title index.
		return titles == null ? 0 : titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when there is no view to recycle. Otherwise the holder saved
		// in the tag is reused.
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.horizontal_list_item, null);
			holder.img_icon = (ImageView) v.findViewById(R.id.horizontal_list_img);
			holder.tv_title = (TextView) v.findViewById(R.id.horizontal_list_title);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		holder.tv_title.setText(titles[position]);
		// Every call requests the image again, recycled rows included, so a reused row gets the
		// icon for its new position.
		imageLoader.displayImage(imgUrls[position], holder.img_icon, options,
				animateFirstListener);
		return v;
	}

	class ViewHolder {
		private ImageView img_icon;
		private TextView tv_title;
	}
}
