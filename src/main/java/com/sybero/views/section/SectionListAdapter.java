/*
 * Abstract data and style source for SectionListView. Subclasses supply section counts, row
 * counts, row Views, items and ids. The other methods are defaults they may override to set
 * dividers, the section background, padding, per-position row backgrounds, and header and footer
 * heights. The view links itself back through setTargetSectionView during setAdapter, and
 * notifyDataSetChanged relies on that link.
 */
package com.sybero.views.section;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sybero.utils.UnitsUtils;
import com.aldemex.plaza.R;

/**
 * SectionList适配器，其中特定的属性可以根据项目需求来设置
 */
public abstract class SectionListAdapter {
    private Context context;
    private int singleItemRes = R.drawable.section_lv_item_single;
    private int firstItemRes = R.drawable.section_lv_item_first;
    private int middleItemRes = R.drawable.section_lv_item_middle;
    private int lastItemRes = R.drawable.section_lv_item_last;
    private int dividerRes = R.drawable.section_lv_divider;
    private int sectionBackgroundRes = R.drawable.section_lv_box;
    /**
     * Null until SectionListView.setAdapter calls setTargetSectionView, so notifyDataSetChanged
     * throws if called before the adapter is attached.
     */
    protected SectionListView sectionListView;

    public SectionListAdapter(Context context) {
        this.context = context;
    }

    public void setTargetSectionView(SectionListView sectionListView) {
        this.sectionListView = sectionListView;
    }

    public abstract int count();

    public abstract int sectionCount();

    public abstract int countInSection(int section);

    public abstract View getView(int section, int row, View convertView,
                                 ViewGroup parent);

    public abstract Object getItem(int section, int row);

    public abstract long getItemId(int section, int row);

    /**
     * With the default, every header TextView is given a null title and shows no text.
     */
    public String titleOfHeaderInSection(int section) {
        return null;
    }

    /**
     * Returning -1 here or from sectionBackgroundResource makes SectionListView keep the drawable
     * it already holds.
     */
    public int sectionDividerResource() {
        return dividerRes;
    }

    /**
     * Divider height in pixels, applied to each section's ListView without any -1 check.
     */
    public int sectionDividerHeight() {
        return 1;
    }

    public int sectionBackgroundResource() {
        return sectionBackgroundRes;
    }

    /**
     * Left, top, right and bottom in pixels; SectionListView ignores a null array or one whose
     * length is not 4.
     */
    public int[] sectionPadding() {
        return new int[]{0, 0, 0, 0};
    }

    /**
     * Returning -1 from any of the four row-background methods leaves the row View's own
     * background untouched.
     */
    public int backgroundResourceForSingleItem() {
        return singleItemRes;
    }

    public int backgroundResourceForFirstItem() {
        return firstItemRes;
    }

    public int backgroundResourceForMiddleItem() {
        return middleItemRes;
    }

    public int backgroundResourceForLastItem() {
        return lastItemRes;
    }

    /**
     * Pixel height of each header row, converted from 10dp for the current screen density.
     */
    public int headerHeightOfSection(int section) {
        return UnitsUtils.dip2px(context, 10f);
    }

    /**
     * Footer spacer height in pixels; with 0 the footer takes no space.
     */
    public int footerHeightOfSection(int section) {
        return 0;
    }

    /**
     * Rebuilds every section's views in the attached SectionListView.
     */
    public void notifyDataSetChanged() {
        sectionListView.notifyDataSetChanged();
    }
}
