/*
 * One tab built from an inflated layout, with an image and a text view placed inside the base
 * class's mainView. Text color comes from a ColorStateList, and setSelected forwards the state to
 * both child views so the list picks the active color for the selected tab.
 */
package com.sybero.core.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldemex.plaza.R;

/**
 * TabBarItem Impl
 */
public class TabBarItemImpl extends TabBarItem {

    //Layout Id
    private int layoutResId = R.layout.express_tab_bar_item;
    private int imageItemId = R.id.express_tab_bar_item_image;
    private int textItemId = R.id.express_tab_bar_item_text;
    private ImageView itemImageView;
    private TextView itemTextView;

    /**
     * Construct
     *
     * @param context
     * @param resId
     * @param text
     * @param order
     */
    public TabBarItemImpl(Context context, int resId, String text, int order) {
        // The base constructor has already created mainView; the fields have to be set before
        // init, which reads text, drawableResId and the color fields.
        super(context);
        this.context = context;
        drawableResId = resId;
        this.text = text;
        this.order = order;
        //初始化
        init();
    }

    /**
     * Construct
     *
     * @param context
     */
    private TabBarItemImpl(Context context) {
        // Private, so only this class can call it.
        this(context, -1, null, 0);
    }

    /**
     * 初始化
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView;
        // An empty text picks the alternate layout; both layouts have to contain the image and
        // text ids, since both are looked up below.
        if (text.length() == 0) {
            itemView = inflater.inflate(R.layout.express_tab_bar_item1, null);
        } else {
            // Inflating with no parent drops the root's own layout params; the view is added below
            // with full-size params instead.
            itemView = inflater.inflate(layoutResId, null);
        }
        itemImageView = (ImageView) itemView.findViewById(imageItemId);
        itemTextView = (TextView) itemView.findViewById(textItemId);
        itemImageView.setImageResource(drawableResId);
        itemTextView.setText(text);
        // Default size 10sp, which setTextSize can replace.
        itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        //设置默认文字颜色
        if (barTextColor < 0) {
            // init runs inside the constructor, where both color fields still hold their initial
            // -1, so these defaults are applied on every construction; setTextColor changes them
            // later.
            barTextColor = Color.argb(0xff, 0xf5, 0xf5, 0xf5);
        }
        if (barTextActiveColor < 0) {
            barTextActiveColor = Color.argb(0xff, 0xf3, 0x53, 0x53);
        }
        itemTextView.setTextColor(createColorStateList(barTextColor, barTextActiveColor));

        //添加子视图
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainView.addView(itemView, layoutParams);
    }

    /**
     * createColorStateList
     *
     * @param defaultColor
     * @param pressedColor
     * @return ColorStateList
     */
    private static ColorStateList createColorStateList(int defaultColor, int pressedColor) {
        // Entries are matched in order and the first match wins: pressed, focused or selected
        // while enabled get pressedColor, and any other state gets defaultColor, with the empty
        // set at the end matching everything. E.g. a selected, enabled text view matches states[2]
        // and shows pressedColor, while a selected view that is not enabled falls through to the
        // defaultColor entries.
        int[] colors = new int[]{pressedColor, pressedColor, pressedColor, defaultColor, defaultColor, defaultColor, defaultColor};
        int[][] states = new int[7][];
        states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_focused, android.R.attr.state_enabled};
        states[2] = new int[]{android.R.attr.state_selected, android.R.attr.state_enabled};
        states[3] = new int[]{android.R.attr.state_enabled};
        states[4] = new int[]{android.R.attr.state_focused};
        states[5] = new int[]{android.R.attr.state_window_focused};
        states[6] = new int[]{};
        return new ColorStateList(states, colors);
    }

    /**
     * 设置选中状态
     *
     * @param selected
     */
    @Override
    public void setSelected(boolean selected) {
        // The state goes to the children rather than this layout, since their state drives the
        // text color list; the item's own selected state is left unchanged.
        itemImageView.setSelected(selected);
        itemTextView.setSelected(selected);
    }

    /**
     * 设置文字颜色
     *
     * @param barTextColor
     * @param barTextActiveColor
     */
    @Override
    public void setTextColor(int barTextColor, int barTextActiveColor) {
        this.barTextColor = barTextColor;
        this.barTextActiveColor = barTextActiveColor;
        // Stores both colors and builds a new list, so the text view's current state picks its
        // color from the new values at once.
        itemTextView.setTextColor(createColorStateList(barTextColor, barTextActiveColor));
    }

    /**
     * 设置图片
     *
     * @param resId
     */
    @Override
    public void setImageResource(int resId) {
        itemImageView.setImageResource(resId);
    }

    /**
     * 设置图片
     *
     * @param bitmap
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        itemImageView.setImageBitmap(bitmap);
    }

    /**
     * 设置图片
     *
     * @param drawable
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        itemImageView.setImageDrawable(drawable);
    }

    /**
     * 设置字体大小
     *
     * @param size sp
     */
    @Override
    public void setTextSize(float size) {
        // size is in sp, the same unit as the default set in init.
        itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
