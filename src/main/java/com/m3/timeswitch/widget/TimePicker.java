/*
 * Builds a two-wheel time chooser whose hour and minute adapters start at 0, so each wheel's
 * current position equals the value it shows. The constructor preselects the current time rounded
 * up, and one shared listener reports the hour and minute whenever either wheel changes.
 */
package com.m3.timeswitch.widget;

import java.util.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.m3.wheel.widget.NumericWheelAdapter;
import com.m3.wheel.widget.OnWheelChangedListener;
import com.m3.wheel.widget.WheelView;

/**
 * 时间选择：时（0-23）、分（0-59）两个滚轮。
 * 初始为现在的时间，分钟向上取整到下一个十分钟（满60进一小时），与NewOrder显示的默认时间一致。
 */
public class TimePicker extends LinearLayout {

	private WheelView hourWheel;
	private WheelView minuteWheel;
	private OnChangeListener onChangeListener;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);

		hourWheel = new WheelView(context);
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d时"));
		minuteWheel = new WheelView(context);
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d分"));

		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// 分钟向上取整到下一个十分钟
		int minute = (calendar.get(Calendar.MINUTE) + 10) / 10 * 10;
		// Adding 10 and then dividing by 10 rounds up to the next ten: 14:37 gives 40, and 14:30
		// also gives 40. Minutes 50 to 59 give 60, which becomes minute 0 of the next hour, and %
		// 24 turns 23:55 into 00:00.
		if (minute == 60) {
			minute = 0;
			hour = (hour + 1) % 24;
		}
		hourWheel.setCurrentItem(hour);
		minuteWheel.setCurrentItem(minute);

		addView(hourWheel, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		addView(minuteWheel, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (onChangeListener != null) {
					onChangeListener.onChange(getHourOfDay(), getMinute());
				}
			}
		};
		hourWheel.addChangingListener(listener);
		minuteWheel.addChangingListener(listener);
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/** 选中的小时，0-23 */
	public int getHourOfDay() {
		return hourWheel.getCurrentItem();
	}

	/** 选中的分钟，0-59 */
	public int getMinute() {
		return minuteWheel.getCurrentItem();
	}

	public interface OnChangeListener {
		void onChange(int hour, int minute);
	}
}
