/*
 * Creates a centerCrop ImageView and starts an asynchronous load of url through the Universal
 * Image Loader singleton, which must already be initialised.
 */
package com.m3.view;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 生成轮播图用的ImageView：centerCrop铺满，图片由ImageLoader按url加载
 * （调用前ImageLoader要已初始化）。
 */
public class ViewFactory {

	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
