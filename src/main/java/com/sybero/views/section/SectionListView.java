/*
 * Renders a grouped list as a vertical LinearLayout of views built from a SectionListAdapter.
 * setAdapter links the adapter back to this view, copies its styling (divider, divider height,
 * section background, padding) over the defaults, then calls createSectionView. That method
 * discards all children and, for each section, adds a header with a title, a framed ListView fed
 * by a SectionItemAdapter for that section, and a footer spacer. Item clicks are forwarded with
 * the section index, and notifyDataSetChanged, also reached through the adapter, repeats the full
 * build.
 */
package com.sybero.views.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sybero.utils.Utility;
import com.aldemex.plaza.R;

/**
 * 分组列表的封装
 */
public class SectionListView extends LinearLayout {
    private static final String TAG = SectionListView.class.getSimpleName();
    private SectionListAdapter sectionAdapter = null;
    private OnSectionItemClickListener sectionItemClickListener = null;
    private Context context;
    private int sectionCount;
    /**
     * Handed to TextView.setTextSize, which reads it as sp.
     */
    private int titleTextSize = 16;
    /**
     * Opaque black in ARGB.
     */
    private int titleTextColor = 0xff000000;
    /**
     * These defaults stay in use when the adapter returns -1 for the divider or background, or
     * returns an unusable padding array.
     */
    private int dividerRes = R.drawable.section_lv_divider;
    private int sectionBackgroundRes = R.drawable.section_lv_box;
    private int dividerHeight = 1;
    /**
     * Left, top, right and bottom padding in pixels for each section's frame.
     */
    private int[] sectionPadding = new int[]{0, 0, 0, 0};

    public SectionListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        this.setOrientation(VERTICAL);
    }

    /**
     * 分区item的点击事件
     *
     * @param sectionItemClickListener
     */
    public void setOnSectionItemClickListener(OnSectionItemClickListener sectionItemClickListener) {
        this.sectionItemClickListener = sectionItemClickListener;
    }

    /**
     * 代理分区集合适配器
     *
     * @param sectionAdapter
     */
    public void setAdapter(SectionListAdapter sectionAdapter) {
        this.sectionAdapter = sectionAdapter;
        // Lets the adapter's notifyDataSetChanged call back into this view to rebuild.
        this.sectionAdapter.setTargetSectionView(this);

        // A -1 keeps whatever divider is currently stored, including one taken from an earlier
        // adapter.
        if (sectionAdapter.sectionDividerResource() != -1) {
            dividerRes = sectionAdapter.sectionDividerResource();
        }

        dividerHeight = sectionAdapter.sectionDividerHeight();

        if (sectionAdapter.sectionBackgroundResource() != -1) {
            sectionBackgroundRes = sectionAdapter.sectionBackgroundResource();
        }

        // A null array, or one whose length is not 4, keeps the previous padding, because
        // createSectionView indexes all four entries. For example, BaseSectionListAdapter's
        // {0,1,0,1} gives 1px top and bottom.
        if (sectionAdapter.sectionPadding() != null && sectionAdapter.sectionPadding().length == 4) {
            sectionPadding = sectionAdapter.sectionPadding();
        }

        // Styling is copied before the build because createSectionView reads these fields.
        createSectionView();
    }

    /**
     * 创建分组布局
     */
    public void createSectionView() {

        // Clearing first means a rebuild replaces every header, list and footer instead of
        // appending duplicates; all views and item adapters are created anew.
        this.removeAllViews();
        // Zero sections leave this layout empty.
        sectionCount = sectionAdapter.sectionCount();
        for (int i = 0; i < sectionCount; i++) {
            // 标题
            TextView titleView = new TextView(context);
            titleView.setText(sectionAdapter.titleOfHeaderInSection(i));
            titleView.setTextColor(titleTextColor);
            titleView.setTextSize(titleTextSize);

            LinearLayout header = new LinearLayout(context);
            header.setOrientation(LinearLayout.VERTICAL);
            header.setGravity(Gravity.LEFT | Gravity.CENTER);
            header.addView(titleView, getLinearLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            // Header height comes from the adapter in pixels, per section.
            addView(header, getLinearLayoutParams(LayoutParams.FILL_PARENT, sectionAdapter.headerHeightOfSection(i)));

            // 分组内的列表元素
            ListView sectionItem = new ListView(context);
            sectionItem.setHeaderDividersEnabled(true);
            sectionItem.setFooterDividersEnabled(true);
            sectionItem.setDivider(context.getResources().getDrawable(dividerRes));
            sectionItem.setDividerHeight(dividerHeight);
            sectionItem.setHorizontalScrollBarEnabled(false);
            sectionItem.setVerticalScrollBarEnabled(false);
            sectionItem.setSelector(R.drawable.transparent_background);
            // Each section gets its own wrapper adapter, so positions inside this ListView map to
            // the rows of section i.
            SectionItemAdapter itemAdapter = new SectionItemAdapter(sectionAdapter, i);
            sectionItem.setAdapter(itemAdapter);

            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setBackgroundResource(sectionBackgroundRes);
            item.setPadding(sectionPadding[0], sectionPadding[1],
                    sectionPadding[2], sectionPadding[3]);
            item.addView(sectionItem, getLinearLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            // Called only after the ListView has its adapter and parent, so the helper sees this
            // section's rows.
            Utility.setListViewHeightBasedOnChildren(sectionItem);
            addView(item, getLinearLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            // Final copy of i for the listener. The row passed on is the position within this
            // section, not within the whole list.
            final int section = i;
            sectionItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int row, long id) {
                    // The listener is read at click time, so it may be set before or after the
                    // build; while it is null, clicks are dropped.
                    if (null != sectionItemClickListener) {
                        sectionItemClickListener.onSectionItemClick(view, section, row, id);
                    }
                }
            });

            // 分组底部
            LinearLayout footer = new LinearLayout(context);
            footer.setOrientation(LinearLayout.VERTICAL);
            header.setGravity(Gravity.LEFT | Gravity.CENTER);
            // Footer spacer of the adapter's height in pixels, 0 by default.
            addView(footer, getLinearLayoutParams(LayoutParams.FILL_PARENT, sectionAdapter.footerHeightOfSection(i)));
        }
    }

    /**
     * 刷新分组列表
     */
    public void notifyDataSetChanged() {
        // A full rebuild, not an incremental update: every row View is requested again from the
        // adapter.
        createSectionView();
    }

    private LinearLayout.LayoutParams getLinearLayoutParams(int w, int h) {
        return new LinearLayout.LayoutParams(w, h);
    }

    /**
     * 分组项的点击事件
     */
    public interface OnSectionItemClickListener {
        void onSectionItemClick(View v, final int section, final int row, final long id);
    }

    /**
     * Exposes one section of the SectionListAdapter as a plain BaseAdapter by fixing the section
     * index and passing positions through as rows.
     */
    static class SectionItemAdapter extends BaseAdapter {

        private int section;
        private SectionListAdapter sectionAdapter;

        public SectionItemAdapter(SectionListAdapter sectionAdapter, int section) {
            this.sectionAdapter = sectionAdapter;
            this.section = section;
        }

        @Override
        public int getCount() {
            return sectionAdapter.countInSection(section);
        }

        @Override
        public Object getItem(int position) {
            return sectionAdapter.getItem(section, position);
        }

        @Override
        public long getItemId(int position) {
            return sectionAdapter.getItemId(section, position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The View returned by the adapter has its background overwritten below according to
            // its position in the section.
            View view = sectionAdapter.getView(section, position, convertView, parent);
            final int count = getCount();
            // With count 3, position 0 gets the first drawable, 2 the last and 1 the middle. Count
            // 2 has only first and last, and count 1 uses the single drawable. A -1 from any of
            // these leaves the View's background as returned.
            if (count == 1) {
                if (sectionAdapter.backgroundResourceForSingleItem() != -1) {
                    view.setBackgroundResource(sectionAdapter.backgroundResourceForSingleItem());
                }
            } else {
                if (position == 0) {
                    if (sectionAdapter.backgroundResourceForFirstItem() != -1) {
                        view.setBackgroundResource(sectionAdapter.backgroundResourceForFirstItem());
                    }
                } else if (position == (count - 1)) {
                    if (sectionAdapter.backgroundResourceForLastItem() != -1) {
                        view.setBackgroundResource(sectionAdapter.backgroundResourceForLastItem());
                    }
                } else {
                    if (sectionAdapter.backgroundResourceForMiddleItem() != -1) {
                        view.setBackgroundResource(sectionAdapter.backgroundResourceForMiddleItem());
                    }
                }
            }

            return view;
        }
    }
}
