/*
 * Builds a user profile page as one list. Row 0 is a header inflated from userpage, holding the
 * User's avatar, a blurred background, sex, age, xingzuo, job, hobby chips and counts. Every later
 * row is a descitem review taken from the Pingjia list, shifted by one. getView inflates a new
 * view for every row and never reuses the one offered. Hobby, age, xingzuo and profession are
 * numeric strings that index lists from Tool, and the background blur is put off until applyBlur's
 * pre-draw listener runs.
 */
package com.m3.baseadapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.m3.activity.R;
import com.m3.activity.main.UserPage;
import com.m3.pojo.Pingjia;
import com.m3.pojo.User;
import com.m3.tools.AnimateFirstDisplayListener;
import com.m3.tools.MessageTools;
import com.m3.tools.Tool;
import com.m3.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class UsermsgAdapter extends BaseAdapter{
	private List<Pingjia> list;
	private LayoutInflater inflater;
	private ViewHolder holder;
	private DisplayImageOptions options;  //下载图片的配置
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context context;
	private User user;
	/**
	 * linesize holds the number of chip rows computed on the last header bind; shapes lists seven
	 * chip backgrounds that the hobbies cycle through.
	 */
	private int linesize,shapes[]={R.drawable.shape_aihao1,R.drawable.shape_aihao2,R.drawable.shape_aihao3,R.drawable.shape_aihao4,R.drawable.shape_aihao5,R.drawable.shape_aihao6,R.drawable.shape_aihao7};
	private ImageView img_user_bg;
	private TextView tv_user_name;
	private String taskcount,reviewcount;
	public UsermsgAdapter(Context context,List<Pingjia> list,User user,String taskcount,String reviewcount){
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.user = user;
		this.taskcount = taskcount;
		this.reviewcount = reviewcount;
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.photo)
			.showImageForEmptyUri(R.drawable.photo)
			.showImageOnFail(R.drawable.photo)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		this.context = context;
	}
	@Override
	public int getCount() {
		// One extra row is added for the header, so 3 reviews give 4 rows; a null list gives 0, so
		// not even the header is shown.
		return list == null ? 0:list.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Positions are shifted by one because row 0 is the header (the user): position 1 is list
		// element 0.
		return position == 0 ? user : list.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// The offered view is ignored and a fresh header is inflated, so the hobby chips added
		// below go into a newly built container instead of piling onto chips from an earlier bind.
		if(position == 0){
			v = inflater.inflate(R.layout.userpage, null);
			CircleImageView img_head = (CircleImageView) v.findViewById(R.id.img_user_headimg);//头像
			img_user_bg = (ImageView) v.findViewById(R.id.img_userbg);//背景
			tv_user_name = (TextView) v.findViewById(R.id.tv_username);
			ImageView img_user_sex = (ImageView) v.findViewById(R.id.img_user_sex);//性别图标
			TextView tv_user_sex = (TextView) v.findViewById(R.id.tv_user_sex);//性别
			TextView tv_user_age = (TextView) v.findViewById(R.id.tv_user_age);//年龄
			TextView tv_user_xingzuo = (TextView) v.findViewById(R.id.tv_user_xingzuo);//星座
			TextView tv_user_tasknum = (TextView) v.findViewById(R.id.tv_usertask_num);
			TextView tv_user_helpnum = (TextView) v.findViewById(R.id.tv_userhelp_num);
			TextView tv_user_work = (TextView) v.findViewById(R.id.tv_userwork);
			LinearLayout lin_user_hobby = (LinearLayout) v.findViewById(R.id.lin_userhobby);//爱好图标
			RelativeLayout rela_hobby = (RelativeLayout) v.findViewById(R.id.rela_hobby);//爱好图标父布局
			
			ArrayList<String> aihaos = Tool.getAihao();
			float scale = context.getResources().getDisplayMetrics().density;
			String hobby = user.getHobby();//爱好
			// Sex "1" gets the blue avatar border; any other value gets pink.
			if(user.getSex().equals("1")){//男
				img_head.setBorderColor(context.getResources().getColor(R.color.blue));
			}else{//女
				img_head.setBorderColor(context.getResources().getColor(R.color.pink));
			}
			
			//设置爱好
			if(hobby.equals("")){
				// With no hobbies, the hobby area is fixed at 57 dp below rela_num and holds one
				// chip with the first background and placeholder text.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (57*scale+0.5f));
				params.addRule(RelativeLayout.BELOW, R.id.rela_num);
				rela_hobby.setLayoutParams(params);
				
				LinearLayout line = new LinearLayout(context);
				LinearLayout.LayoutParams line_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				line_params.setMargins(0, (int) (6*scale+0.5f), 0, (int) (6*scale+0.5f));
				line.setLayoutParams(line_params);
				
				TextView text = new TextView(context);
				// getDimension already returns pixels, so passing px avoids scaling by density a
				// second time.
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.mylist_textgray_size));
				text.setBackgroundResource(shapes[0]);
				text.setTextColor(context.getResources().getColor(R.color.white));
				text.setText("这个人木有爱好~");
				LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (25*scale+0.5f));
				text_params.setMargins((int) (7*scale+0.5f), 0, (int) (7*scale+0.5f), 0);
				text.setGravity(Gravity.CENTER);
				text.setPadding((int) (11*scale+0.5f), 0, (int) (11*scale+0.5f), 0);
				text.setLayoutParams(text_params);
				
				line.addView(text);
				lin_user_hobby.addView(line);
			}else{
				// Each comma-separated item must be a decimal index into Tool.getAihao: a
				// non-numeric item makes parseInt throw, and an out-of-range one makes get throw.
				String[] split = hobby.split(",");
				// linesize is the ceiling of count/4 for rows of four chips: 6 hobbies give 6/4+1
				// = 2 rows, and 8 give exactly 2.
				if (split.length % 4 != 0) {// 余数不为0
					this.linesize = split.length / 4 + 1;
				} else {
					this.linesize = split.length / 4;
				}
				
				// A single row of chips uses the same fixed 57 dp height as the empty case; more
				// rows keep the layout's own sizing for rela_hobby.
				if(split.length<=4){
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (57*scale+0.5f));
					params.addRule(RelativeLayout.BELOW, R.id.rela_num);
					rela_hobby.setLayoutParams(params);
				}
				
				for (int m = 0; m < linesize; m++) {
					LinearLayout line = new LinearLayout(context);
					LinearLayout.LayoutParams line_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					line_params.setMargins(0, (int) (6*scale+0.5f), 0, (int) (6*scale+0.5f));
					line.setLayoutParams(line_params);
					for (int j = 0; j < 4; j++) {
						// Skips the unused slots of a short last row, so with 6 hobbies row 1 gets
						// only indices 4 and 5.
						if ((m * 4 + j) < split.length) {
							TextView text = new TextView(context);
							text.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.mylist_textgray_size));
							// The chip background is chosen by the hobby's position, not its
							// value; past the seven entries in shapes the colours start again.
							text.setBackgroundResource(shapes[(m*4+j)%shapes.length]);
							text.setTextColor(context.getResources().getColor(R.color.white));
							text.setText(aihaos.get(Integer.parseInt(split[m*4+j])));
							text.setId(m*4+j);
							LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (25*scale+0.5f));
							text_params.setMargins((int) (7*scale+0.5f), 0, (int) (7*scale+0.5f), 0);
							text.setGravity(Gravity.CENTER);
							text.setPadding((int) (11*scale+0.5f), 0, (int) (11*scale+0.5f), 0);
							text.setLayoutParams(text_params);
							line.addView(text);
						}
					}
					lin_user_hobby.addView(line);
				}
			}
			
			TextView tv_user_pj = (TextView) v.findViewById(R.id.tv_userpj);
			// The count comes from the static UserPage.pjcount, not from the size of this
			// adapter's review list.
			tv_user_pj.setText("收到的评价（"+UserPage.pjcount+"）次");
			String imageUrl = user.getHeadimgurl();
			imageLoader.displayImage(imageUrl,img_head, options, animateFirstListener);
			img_user_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The avatar URL also fills the background, which is scaled with center crop before
			// the blur is applied to it.
			imageLoader.displayImage(imageUrl,img_user_bg, options, animateFirstListener);
			tv_user_name.setText(user.getNickname());
			// This only registers a pre-draw listener, posted to the UI thread that owns the view
			// tree. The blur itself runs later, in onPreDraw, once the background view is about to draw.
			Thread thread = new Thread() {
				@Override
				public void run() {
					applyBlur(img_user_bg);
				}
			};
			// The Thread object serves only as a Runnable and is never started. When it runs it
			// reads the img_user_bg field, so it uses whichever header view was bound last.
			img_user_bg.post(thread);
			
			//设置性别
			if(user.getSex().equals("1")){
				tv_user_sex.setText("男");
				img_user_sex.setBackgroundResource(R.drawable.sex0);
			}else{
				tv_user_sex.setText("女");
				img_user_sex.setBackgroundResource(R.drawable.sex1);
			}
			
			//年龄
			if(user.getAge().equals("null") || user.getAge().equals("") || user.getAge().equals("-1")){
				// The strings "null", empty and "-1" all mean not given; any other value is parsed
				// as an index into Tool.getAge.
				tv_user_age.setText("年龄保密~");
			}else{
				tv_user_age.setText((CharSequence) Tool.getAge().get(Integer.parseInt(user.getAge())));
			}
			
			//星座
			if(user.getXingzuo().equals("null") || user.getXingzuo().equals("") || user.getXingzuo().equals("-1")){
				// The same three values mean not given as for age; otherwise the value indexes
				// Tool.getXingzuo.
				tv_user_xingzuo.setText("星座保密~");
			}else{
				tv_user_xingzuo.setText((CharSequence) Tool.getXingzuo().get(Integer.parseInt(user.getXingzuo())));
			}
			
			//工作
			if(user.getProfession().equals("null") || user.getProfession().equals("") || user.getProfession().equals("-1")){
				tv_user_work.setText("工作保密~");
			}else{
				if(user.getProfession().equals("13")){
					// Profession "13" is labelled directly instead of being looked up in
					// Tool.getJob; other values index that list.
					tv_user_work.setText("其他行业");
				}else{
					tv_user_work.setText((CharSequence) Tool.getJob().get(Integer.parseInt(user.getProfession())));
				}
			}
			// reviewcount goes to the help count view and taskcount to the task count view, both
			// shown exactly as passed to the constructor.
			tv_user_helpnum.setText(reviewcount);
			tv_user_tasknum.setText(taskcount);
		}else{
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.descitem, null);
			holder.tv_name=(TextView) v.findViewById(R.id.score_name);
			holder.content=(TextView) v.findViewById(R.id.tv_describe);
			holder.tv_time=(TextView) v.findViewById(R.id.score_time);
			holder.rating=(RatingBar) v.findViewById(R.id.score);
			v.setTag(holder);
			
			Pingjia pj = list.get(position-1);
			holder.tv_name.setText("邻居："+pj.getName());
			holder.tv_time.setText(MessageTools.getDateFormat(pj.getTime()));
			holder.content.setText(pj.getContent());
			// The score must be an integer string because it is parsed with parseInt before
			// reaching the RatingBar; a value such as 4.5 makes it throw.
			holder.rating.setRating(Integer.parseInt(pj.getScore()));
		}
		return v;
	}
	
	/**
	 * 对ImageView的图片添加高斯模糊
	 * 
	 * @param view
	 */
	private void applyBlur(final ImageView view) {
		final ViewTreeObserver observer = view.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener removes itself before doing anything else, so it fires once.
				// Without this, setImageBitmap below would trigger another pre-draw and blur the
				// already blurred image again.
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				// The drawing cache holds a bitmap of whatever the view shows at this pre-draw,
				// whether the placeholder or the loaded image, and that bitmap is what gets
				// blurred.
				view.buildDrawingCache();
				Bitmap bmp = view.getDrawingCache();
				final Bitmap blurBitmap = Tool.blurBitmap(bmp, 8, true);
				// When Tool.blurBitmap returns null, the unblurred image stays in place.
				if (blurBitmap != null) {
					view.setImageBitmap(blurBitmap);
				}
				// Returning true lets the current draw go ahead.
				return true;
			}
		});
	}

	
	class ViewHolder{
		private TextView tv_name;
		private TextView content;
		private TextView tv_time;
		private RatingBar rating;
	}
}
