/*
 * Converts dp to pixels by the display density, rounding half up; 10dp at density 1.5 gives 15.
 */
package com.sybero.utils;

import android.content.Context;

/**
 * 尺寸单位换算工具
 */
public class UnitsUtils {

	/**
	 * dip转换为px
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
