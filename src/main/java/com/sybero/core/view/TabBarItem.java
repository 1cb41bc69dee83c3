/*
 * Abstract base for one tab: a horizontal LinearLayout holding a transparent, centred
 * RelativeLayout that subclasses fill with their content, plus an order value that TabBar sorts
 * on. Subclasses supply selection, text color, image and text size handling.
 */
package com.sybero.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 底部TabBar的项目
 */
public abstract class TabBarItem extends LinearLayout implements Comparable<TabBarItem> {
    // 图像资源
    protected int drawableResId = -1;
    // 排序
    protected Integer order = -1;
    // 文字颜色
    protected int barTextColor = -1;
    // 文字选中颜色
    protected int barTextActiveColor = -1;
    // 主视图
    protected RelativeLayout mainView;
    // 项目文本
    protected String text;

    /**
     * Kept for subclasses; TabBarItemImpl sets it again after this constructor returns.
     */
    protected Context context;

    /**
     * Construct
     *
     * @param context
     */
    public TabBarItem(Context context) {
        // init here is private, so this class's own version runs and mainView exists before any
        // subclass constructor body runs.
        super(context);
        this.context = context;
        //初始化
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        mainView = new RelativeLayout(context);
        mainView.setGravity(Gravity.CENTER);
        mainView.setBackgroundColor(Color.argb(0, 255, 255, 255));
        //添加主视图
        LayoutParams mainViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mainView, mainViewParams);
    }

    /**
     * compare
     */
    @Override
    public int compareTo(TabBarItem tabBarItem) {
        // Ascending by order, with null placed before every item; e.g. orders 2 and 5 give -3, so
        // order 2 sorts first.
        if (tabBarItem == null) return 1;
        // 升序排列
        return order - tabBarItem.order;
    }

    /**
     * 获取主视图
     *
     * @return
     */
    public RelativeLayout getMainView() {
        return mainView;
    }

    /**
     * 获取文字
     */
    public String getText() {
        return text;
    }

    /**
     * 设置选中状态
     *
     * @param selected
     */
    @Override
    public abstract void setSelected(boolean selected);

    /**
     * 设置文字颜色
     *
     * @param barTextColor
     * @param barTextActiveColor
     */
    public abstract void setTextColor(int barTextColor, int barTextActiveColor);

    /**
     * 设置图片
     *
     * @param resId
     */
    public abstract void setImageResource(int resId);

    /**
     * 设置图片
     *
     * @param bitmap
     */
    public abstract void setImageBitmap(Bitmap bitmap);

    /**
     * 设置图片
     *
     * @param drawable
     */
    public abstract void setImageDrawable(Drawable drawable);

    /**
     * 设置字体大小
     *
     * @param size
     */
    public abstract void setTextSize(float size);
}
