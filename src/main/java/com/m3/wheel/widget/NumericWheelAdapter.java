/*
 * Wheel data backed by an int array; each value is shown through a format string in the US locale.
 * The range constructor fills in consecutive values.
 */
package com.m3.wheel.widget;

import java.util.Locale;

/**
 * 数字滚轮的数据：每项是一个整数，按format（如"%d月"、"%02d分"）显示。
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int[] values;
	private final String format;

	/** min到max（含）的连续整数 */
	public NumericWheelAdapter(int min, int max, String format) {
		this(range(min, max), format);
	}

	public NumericWheelAdapter(int[] values, String format) {
		this.values = values;
		this.format = format;
	}

	private static int[] range(int min, int max) {
		// If max is below min the array is empty: (5, 3) gives length 0.
		int[] values = new int[Math.max(0, max - min + 1)];
		for (int i = 0; i < values.length; i++) {
			values[i] = min + i;
		}
		return values;
	}

	/** 第index项的数值 */
	public int getValue(int index) {
		return values[index];
	}

	@Override
	public int getItemsCount() {
		return values.length;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= values.length) {
			return null;
		}
		// Locale.US keeps the digits ASCII whatever the device locale.
		return String.format(Locale.US, format, values[index]);
	}

	@Override
	public int getMaximumLength() {
		// Returns -1 for an empty adapter; otherwise the length of the longest formatted item.
		int max = -1;
		for (int i = 0; i < values.length; i++) {
			max = Math.max(max, getItem(i).length());
		}
		return max;
	}
}
