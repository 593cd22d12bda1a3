/*
 * Builds a two-wheel date chooser limited to the next thirty days. The constructor walks a
 * Calendar forward from today, storing each day's month and day, and collects the distinct months
 * in order for the month wheel. Whenever the month wheel moves, setDays rebuilds the day wheel
 * from the stored days of that month, and every change on either wheel reports the month and day
 * to the listener.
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
 * 日期选择：月、日两个滚轮，可选从今天起的30天，初始为今天。月份从1开始。
 */
public class DatePicker extends LinearLayout {

	/** 可选的天数（含今天） */
	private static final int DAYS = 30;

	// 可选的每一天的月和日
	private final int[] dateMonths = new int[DAYS];
	private final int[] dateDays = new int[DAYS];

	private NumericWheelAdapter monthAdapter;
	private NumericWheelAdapter dayAdapter;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private OnChangeListener onChangeListener;

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);

		Calendar calendar = Calendar.getInstance();
		int monthCount = 0;
		int[] months = new int[DAYS];
		for (int i = 0; i < DAYS; i++) {
			dateMonths[i] = calendar.get(Calendar.MONTH) + 1;
			dateDays[i] = calendar.get(Calendar.DAY_OF_MONTH);
			// Dates are consecutive, so each month forms one unbroken run and a month is added
			// only when it differs from the previous entry; for example, starting on 28 April
			// gives months {4, 5}, and starting on 31 January in a non-leap year gives {1, 2, 3}.
			if (monthCount == 0 || months[monthCount - 1] != dateMonths[i]) {
				months[monthCount++] = dateMonths[i];
			}
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		int[] monthValues = new int[monthCount];
		System.arraycopy(months, 0, monthValues, 0, monthCount);

		monthWheel = new WheelView(context);
		monthAdapter = new NumericWheelAdapter(monthValues, "%d月");
		monthWheel.setAdapter(monthAdapter);
		dayWheel = new WheelView(context);
		// Must run after the month adapter is set, because setDays calls getMonth, which reads
		// monthAdapter.
		setDays();
		addView(monthWheel, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		addView(dayWheel, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		monthWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 换月后日从这个月可选的第一天开始
				setDays();
				notifyChange();
			}
		});
		dayWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				notifyChange();
			}
		});
	}

	/** 日滚轮换成当前月里可选的日子 */
	private void setDays() {
		int month = getMonth();
		int count = 0;
		int[] days = new int[DAYS];
		for (int i = 0; i < DAYS; i++) {
			// Filtering by month number alone works because no month number appears twice within
			// thirty days; for example, from 28 April, month 4 yields days {28, 29, 30} and month
			// 5 yields {1, ..., 27}.
			if (dateMonths[i] == month) {
				days[count++] = dateDays[i];
			}
		}
		int[] dayValues = new int[count];
		System.arraycopy(days, 0, dayValues, 0, count);
		dayAdapter = new NumericWheelAdapter(dayValues, "%d日");
		dayWheel.setAdapter(dayAdapter);
	}

	private void notifyChange() {
		if (onChangeListener != null) {
			onChangeListener.onChange(getMonth(), getDay());
		}
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/** 选中的月，1-12 */
	public int getMonth() {
		return monthAdapter.getValue(monthWheel.getCurrentItem());
	}

	/** 选中的日 */
	public int getDay() {
		return dayAdapter.getValue(dayWheel.getCurrentItem());
	}

	public interface OnChangeListener {
		void onChange(int month, int day);
	}
}
