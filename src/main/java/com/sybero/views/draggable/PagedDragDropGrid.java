/*
 * Horizontal scroll view with only the two standard constructors, which pass the context and
 * attributes straight to HorizontalScrollView.
 */
package com.sybero.views.draggable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 分页可拖放的网格视图
 */
public class PagedDragDropGrid extends HorizontalScrollView {

	public PagedDragDropGrid(Context context) {
		super(context);
	}

	public PagedDragDropGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
