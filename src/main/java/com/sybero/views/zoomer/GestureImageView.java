/*
 * ImageView subclass whose two constructors only pass the context and attributes to ImageView; its
 * code has no gesture handling.
 */
package com.sybero.views.zoomer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可手势缩放移动的图片视图
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
