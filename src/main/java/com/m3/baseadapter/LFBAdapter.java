/*
 * Feeds a ranking list whose first row shows one given ranking entry and whose later rows show the
 * entries of a list. Each row carries a level number, nickname, identity badge, two counters and a
 * head image loaded through the shared ImageLoader. The constructor stores the list, the single
 * entry and the image options. getCount adds one row for the single entry, and getView picks the
 * layout by position. Tapping a head image in either kind of row opens UserPage with that entry's
 * user id under the extra "id".
 */
package com.m3.baseadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m3.activity.R;
import com.m3.activity.main.UserPage;
import com.m3.pojo.PaiMing;
import com.m3.tools.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class LFBAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PaiMing> list;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context context;
	private PaiMing irank;

	public LFBAdapter(Context context, List<PaiMing> list, PaiMing myrank) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.irank = myrank;
		// Missing urls and images still loading show the photo drawable, failed loads show
		// ic_error, and loaded images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.photo)
				.showImageForEmptyUri(R.drawable.photo)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// One extra row holds the own rank, so a list of 10 entries gives 11 rows. A null list
		// gives 0 rows, so the own-rank row is not shown either.
		return list == null ? 0 : list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Row positions run one ahead of list indexes, so position 1 maps to list index 0; the
		// header row at position 0 holds the own rank.
		return position == 0 ? irank : list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "NewApi", "CutPasteId", "ResourceAsColor" })
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// Position 0 is always the own-rank header, built from irank with its own layout. Both
		// branches inflate a new view on each call rather than reusing v.
		if (position == 0) {
			view = inflater.inflate(R.layout.myrank, null);
			TextView tv_level = (TextView) view.findViewById(R.id.tv_me_level);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_me_lfname);
			ImageView img_iden = (ImageView) view
					.findViewById(R.id.lf_me_identify);
			TextView zjcount = (TextView) view
					.findViewById(R.id.tv_me_zjcount);
			TextView gxcount = (TextView) view
					.findViewById(R.id.tv_me_gxcount);
			// Concatenating with an empty string makes the level a String, so setText treats it as
			// text.
			tv_level.setText(irank.getLevel() + "");
			// The header's level uses the fixed myrank color instead of a per-entry color.
			tv_level.setTextColor(context.getResources().getColor(
					R.color.myrank));
			tv_name.setText(irank.getNickname());
			String imageurl = irank.getHeadimgurl();
			ImageView imageView = (ImageView) view
					.findViewById(R.id.img_me_lfhead);
			imageLoader.displayImage(imageurl, imageView, options,
					animateFirstListener);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserPage.class);
					intent.putExtra("id", irank.getUserid());
					context.startActivity(intent);
				}
			});

			img_iden.setBackgroundResource(irank.getIdentify());
			zjcount.setText(irank.getZjcount());
			gxcount.setText(irank.getGxcount());
		} else {

			// Shift by one because position 0 is the header, so position 5 reads list index 4.
			// paiMing is final so the click listener below can capture it.
			final PaiMing paiMing = list.get(position - 1);
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.leifengitem, null);
			holder.rela_lfb = (LinearLayout) view.findViewById(R.id.lin_lfb);
			holder.tv_level = (TextView) view.findViewById(R.id.tv_level);
			holder.nickname = (TextView) view.findViewById(R.id.tv_lfname);
			holder.img_identify = (ImageView) view
					.findViewById(R.id.lf_identify);
			holder.tv_zjcount = (TextView) view.findViewById(R.id.tv_zjcount);
			holder.tv_gxcount = (TextView) view.findViewById(R.id.tv_gxcount);
			view.setTag(holder);

			// getBackcolor and getColor return color resource ids, which are resolved here through
			// the context's resources.
			holder.rela_lfb.setBackgroundColor(context.getResources().getColor(
					paiMing.getBackcolor()));
			holder.tv_level.setText(paiMing.getLevel() + "");
			holder.tv_level.setBackgroundColor(context.getResources().getColor(
					paiMing.getColor()));
			// Only positions 1 and 2, which are list indexes 0 and 1, get white level text.
			// Position 3 onward is gray, and position 0 never reaches this branch.
			if (position < 3) {
				holder.tv_level.setTextColor(context.getResources().getColor(
						R.color.white));
			} else {
				holder.tv_level.setTextColor(context.getResources().getColor(
						R.color.gray));
			}
			String imageurl = paiMing.getHeadimgurl();
			ImageView imageView = (ImageView) view.findViewById(R.id.img_lfhead);
			imageLoader.displayImage(imageurl, imageView, options,
					animateFirstListener);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserPage.class);
					intent.putExtra("id", paiMing.getUserid());
					context.startActivity(intent);
				}
			});
			holder.nickname.setText(paiMing.getNickname());
			holder.img_identify.setBackgroundResource(paiMing.getIdentify());
			holder.tv_zjcount.setText(paiMing.getZjcount());
			holder.tv_gxcount.setText(paiMing.getGxcount());
		}

		return view;
	}

	/**
	 * Holds the views found in an entry row and is attached to that row as its tag.
	 */
	class ViewHolder {
		private LinearLayout rela_lfb;
		private TextView tv_level;
		private TextView nickname;
		private ImageView img_identify;
		private TextView tv_zjcount;
		private TextView tv_gxcount;
	}

}
