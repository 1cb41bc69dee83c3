/*
 * Partial SectionListAdapter that restyles the base defaults while leaving the data methods
 * abstract. All four row positions share one item drawable, sections get 1px top and bottom
 * padding, and headers are 20dp tall instead of 10dp.
 */
package com.sybero.views.section;

import android.content.Context;

import com.sybero.utils.UnitsUtils;
import com.aldemex.plaza.R;

/**
 * 基础的SectionList的适配器
 */
public abstract class BaseSectionListAdapter extends SectionListAdapter {
    /**
     * Used for single, first, middle and last rows alike, so a row's position in its section does
     * not change its background.
     */
    private int itemBgRes = R.drawable.section_lv_item;
    private int dividerRes = R.drawable.section_lv_divider;
    private int sectionBackground = R.drawable.section_lv_box;
    private Context context;

    public BaseSectionListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int sectionDividerHeight() {
        return 1;
    }

    @Override
    public int sectionBackgroundResource() {
        return sectionBackground;
    }

    @Override
    public int sectionDividerResource() {
        return dividerRes;
    }

    @Override
    public int[] sectionPadding() {
        // Read by SectionListView as left, top, right and bottom pixels, so rows sit 1px inside
        // the section box at top and bottom.
        return new int[]{0, 1, 0, 1};
    }

    @Override
    public int backgroundResourceForSingleItem() {
        return itemBgRes;
    }

    @Override
    public int backgroundResourceForFirstItem() {
        return itemBgRes;
    }

    @Override
    public int backgroundResourceForMiddleItem() {
        return itemBgRes;
    }

    @Override
    public int backgroundResourceForLastItem() {
        return itemBgRes;
    }

    @Override
    public int headerHeightOfSection(int section) {
        // Converted from dp on every call, so the pixel height follows screen density; every
        // section gets the same height.
        return UnitsUtils.dip2px(context, 20f);
    }
}
