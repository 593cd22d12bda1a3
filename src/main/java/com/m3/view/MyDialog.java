/*
 * Builds a 280dp-wide dialog from the my_alert_dialog layout. The Builder collects texts and
 * listeners, and create() inflates the layout, fills it and wires the buttons without showing the
 * dialog. A button with text but no listener dismisses on click. A button with a listener passes
 * the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to it, and the listener must dismiss. A button
 * with no text is hidden, and the divider appears only when both buttons have text.
 */
package com.m3.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.m3.activity.R;

/**
 * 自定义确认对话框（布局my_alert_dialog），用Builder创建。
 * 按钮的监听收到对话框和DialogInterface.BUTTON_POSITIVE/BUTTON_NEGATIVE，由监听自己dismiss；
 * 没有设置的按钮不显示。
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context);
			// requestWindowFeature must be called before setContentView, which is why the content
			// is set after it.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.my_alert_dialog, null);
			// Width is 280dp in pixels; height wraps the content.
			int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280,
					context.getResources().getDisplayMetrics());
			dialog.setContentView(layout, new ViewGroup.LayoutParams(width,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// A transparent window background leaves only the layout's own background visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			// A null title or message keeps whatever text the layout already has.
			if (title != null) {
				((TextView) layout.findViewById(R.id.mydialog_title)).setText(title);
			}
			if (message != null) {
				((TextView) layout.findViewById(R.id.mydialog_tv)).setText(message);
			}

			Button positiveButton = (Button) layout.findViewById(R.id.my_alert_dialog_positivebtn);
			if (positiveButtonText != null) {
				positiveButton.setText(positiveButtonText);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (positiveButtonClickListener != null) {
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						} else {
							dialog.dismiss();
						}
					}
				});
			} else {
				positiveButton.setVisibility(View.GONE);
			}

			Button negativeButton = (Button) layout.findViewById(R.id.my_alert_dialog_negativebtn);
			if (negativeButtonText != null) {
				negativeButton.setText(negativeButtonText);
				// Made visible explicitly; the positive button's visibility is only ever set to
				// GONE.
				negativeButton.setVisibility(View.VISIBLE);
				negativeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						} else {
							dialog.dismiss();
						}
					}
				});
				// The divider is shown only when both buttons are present.
				if (positiveButtonText != null) {
					layout.findViewById(R.id.my_alert_dialog_divider).setVisibility(View.VISIBLE);
				}
			} else {
				negativeButton.setVisibility(View.GONE);
			}
			return dialog;
		}
	}
}
