/*
 * Draws the drawable as a circle that fills the padded content area, scaled the way centerCrop
 * scales, and strokes a ring of borderWidth around it. Each onDraw asks getBitmap for pixels. A
 * BitmapDrawable's own bitmap is used directly; any other drawable is drawn once into a cached
 * ARGB bitmap, which is reused while the same drawable instance stays set. setBorderColor only
 * changes the ring paint and redraws.
 */
package com.m3.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 圆形头像：把图片按centerCrop裁成圆形，外面画一圈边框。
 */
public class CircleImageView extends ImageView {

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private int borderWidth;

	// 上次用到的图片，图片不变时不重新生成
	private Drawable lastDrawable;
	private Bitmap bitmap;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The border is 2dp converted to pixels and truncated to int; at density 3.0 it is 6px.
		borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(Color.WHITE);
	}

	/** 设置边框颜色 */
	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// A zero or negative content size draws nothing. This happens before layout, or when
		// padding exceeds the view size.
		if (width <= 0 || height <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// The radius comes from the shorter side, so a 200x100 content area gets a circle of
		// radius 50, centred.
		float radius = Math.min(width, height) / 2f;

		Bitmap b = getBitmap();
		if (b != null) {
			float inner = radius - borderWidth;
			// The image fills a circle inset by the border. The larger scale factor makes the
			// bitmap's shorter side cover the diameter. Example: inner 40 with a 100x50 bitmap
			// gives max(0.8, 1.6) = 1.6, so the bitmap becomes 160x80 over an 80px diameter.
			float scale = Math.max(inner * 2 / b.getWidth(), inner * 2 / b.getHeight());
			shaderMatrix.setScale(scale, scale);
			// Centres the scaled bitmap on (cx, cy), so equal amounts are cropped from each side.
			shaderMatrix.postTranslate(cx - b.getWidth() * scale / 2f, cy - b.getHeight() * scale / 2f);
			BitmapShader shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(shaderMatrix);
			bitmapPaint.setShader(shader);
			canvas.drawCircle(cx, cy, inner, bitmapPaint);
		}
		if (borderWidth > 0) {
			// A stroke is centred on its path, so the radius is pulled in by half the width to
			// keep the ring inside radius.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}

	private Bitmap getBitmap() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			lastDrawable = null;
			bitmap = null;
			return null;
		}
		// BitmapDrawable pixels are used directly, and the cache fields are left untouched.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are rasterised again only when a different instance is set, since the
		// check compares references.
		if (drawable != lastDrawable || bitmap == null) {
			// A drawable with no intrinsic size (ColorDrawable reports -1) takes the view's
			// current size.
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(c);
			lastDrawable = drawable;
		}
		return bitmap;
	}
}
