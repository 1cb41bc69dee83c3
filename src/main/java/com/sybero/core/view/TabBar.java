/*
 * Lays out tab items in one horizontal row where each item gets an equal share of the width. Every
 * change to the items or the divider rebuilds the row: the list is sorted by item order, items are
 * added with dividers between neighbours, click listeners are bound again when one is set, and the
 * stored selected index is applied again. The item list passed in is used directly, so it is
 * sorted and changed in place and is the same list getTabBarItems returns; every index refers to a
 * position after sorting.
 */
package com.sybero.core.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sybero.utils.UnitsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * TabBar
 */
public class TabBar extends LinearLayout {

    protected List<TabBarItem> tabBarItems;
    protected View divide;
    /**
     * Position of the selected item in the sorted list; starts at 0.
     */
    protected int selectedIndex;
    private Context context;

    //Layout params
    private LinearLayout.LayoutParams divideLayoutParams;
    /**
     * Width 0 with weight 1, one instance shared by all items, so the row's width is split evenly,
     * e.g. three items each get a third.
     */
    private LinearLayout.LayoutParams itemLayoutParams;

    // tab events
    protected OnTabBarActionListener tabBarActionListener;

    /**
     * Construct
     *
     * @param context
     */
    public TabBar(Context context) {
        this(context, null, null);
    }

    /**
     * Construct
     *
     * @param context
     * @param tabBarItems
     */
    public TabBar(Context context, List<TabBarItem> tabBarItems) {
        this(context, tabBarItems, null);
    }

    /**
     * Construct
     *
     * @param context
     * @param tabBarItems
     * @param divide
     */
    public TabBar(Context context, List<TabBarItem> tabBarItems, View divide) {
        super(context);
        this.context = context;
        this.tabBarItems = tabBarItems;
        this.divide = divide;

        //初始化
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        //初始化
        if (tabBarItems == null) {
            tabBarItems = new ArrayList<TabBarItem>();
        }

        //item 布局参数
        itemLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Used only for dividers that carry no layout params of their own; the width comes from
        // dip2px for 2.
        divideLayoutParams = new LinearLayout.LayoutParams(UnitsUtils.dip2px(context, 2), LayoutParams.MATCH_PARENT);

        //本身布局
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        setOrientation(LinearLayout.HORIZONTAL);
        setBaselineAligned(false);

        //构建视图
        notifyTabBarItemsChanged();
    }

    /**
     * 内容发生变化时重新创建视图
     */
    private synchronized void notifyTabBarItemsChanged() {
        // Clearing first lets the same item views be added again; a view that still had a parent
        // could not be added.
        removeAllViews();

        if (tabBarItems != null && tabBarItems.size() > 0) {
            // Sorts in place by TabBarItem.compareTo, so lower order values come first.
            Collections.sort(tabBarItems);
            final int size = tabBarItems.size();
            for (int i = 0; i < size; i++) {
                //item view
                TabBarItem tabBarItem = tabBarItems.get(i);
                addView(tabBarItem, itemLayoutParams);

                //分割线
                if ((divide != null) && (i >= 0) && (i < size - 1)) {
                    // A view stands in one place only: each later gap gets a view of the same look.
                    View line = divide;
                    // After removeAllViews the divider has no parent, so the first gap reuses it
                    // and later gaps get copies; e.g. four items give three dividers, one original
                    // and two copies.
                    if (divide.getParent() != null) {
                        line = new View(context);
                        line.setBackground(divide.getBackground());
                        line.setLayoutParams(divide.getLayoutParams());
                    }
                    // A divider with its own params keeps them; otherwise the shared 2-wide
                    // default applies.
                    if (line.getLayoutParams() == null) {
                        addView(line, divideLayoutParams);
                    } else {
                        addView(line);
                    }
                }
            }

            //开启事件
            bindTabBarActionListener();
        }

        //重新设置当前选中items
        setSelectedIndex(selectedIndex);
    }

    /**
     * 绑定动作事件
     */
    private void bindTabBarActionListener() {
        // Nothing is bound until a listener is set, which is why setOnTabBarActionListener binds
        // again.
        if (tabBarActionListener != null && tabBarItems != null && tabBarItems.size() > 0) {
            for (int i = 0; i < tabBarItems.size(); i++) {
                final TabBarItem tabBarItem = tabBarItems.get(i);
                // Each click handler keeps the sorted position it had when bound; a rebuild binds
                // again, so positions stay current after sorting.
                final int index = i;
                tabBarItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before selectedIndex changes, so getSelectedIndex
                        // inside the callback still returns the previous index.
                        if (tabBarActionListener != null) {
                            tabBarActionListener.onClickItemAction((TabBarItem) v, index);
                        }
                        // Only the index is stored here; item selected states change on the next
                        // setSelectedIndex call or rebuild.
                        selectedIndex = index;
                    }
                });
            }
        }
    }

    /**
     * 添加item
     *
     * @param tabBarItem
     */
    public void addTabBarItem(TabBarItem tabBarItem) {
        if (tabBarItem != null) {
            // Each add, divider change or removal rebuilds every view in the row.
            tabBarItems.add(tabBarItem);
            notifyTabBarItemsChanged();
        }
    }

    /**
     * 添加item
     *
     * @param tabBarItemList
     */
    public void addTabBarItems(List<TabBarItem> tabBarItemList) {
        if (tabBarItemList != null && tabBarItemList.size() > 0) {
            tabBarItems.addAll(tabBarItemList);
            notifyTabBarItemsChanged();
        }
    }

    /**
     * 设置分割线
     *
     * @param divide
     */
    public void setDivide(View divide) {
        // A null divider is ignored, so this cannot clear an existing divider.
        if (divide != null) {
            this.divide = divide;
            notifyTabBarItemsChanged();
        }
    }

    /**
     * 删除item
     *
     * @param tabBarItem
     */
    public void removeTabBarItem(TabBarItem tabBarItem) {
        if (tabBarItem != null) {
            // Removal uses the list's equality test, so the same item object has to be passed.
            tabBarItems.remove(tabBarItem);
            notifyTabBarItemsChanged();
        }
    }

    /**
     * 清空所有items
     */
    public void removeAllTabBarItems() {
        tabBarItems.clear();
        notifyTabBarItemsChanged();
    }

    /**
     * 设置tab触发事件
     *
     * @param tabBarActionListener
     */
    public void setOnTabBarActionListener(OnTabBarActionListener tabBarActionListener) {
        // Binds at once to the current items; items added later are bound during their rebuild.
        this.tabBarActionListener = tabBarActionListener;
        //绑定
        bindTabBarActionListener();
    }

    /**
     * 获取所有的item
     *
     * @return
     */
    public List<TabBarItem> getTabBarItems() {
        return tabBarItems;
    }

    /**
     * 得到当前选中的项目
     *
     * @return
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 设置当前选中的项目
     *
     * @param indexs
     */
    synchronized public void setSelectedIndex(int indexs) {
        // An out-of-range index falls back to 0; e.g. 5 with three items selects the first, and an
        // empty list stores 0 with nothing marked.
        if (indexs < 0 || indexs >= tabBarItems.size()) {
            indexs = 0;
        }
        selectedIndex = indexs;
        if (tabBarItems != null && tabBarItems.size() > 0) {
            for (int i = 0; i < tabBarItems.size(); i++) {
                TabBarItem tabBarItem = tabBarItems.get(i);
                // Exactly one item ends up selected and all others cleared.
                if (selectedIndex == i) {
                    tabBarItem.setSelected(true);
                } else {
                    tabBarItem.setSelected(false);
                }
            }
        }
    }

    /**
     * OnTabBarActionListener
     */
    public interface OnTabBarActionListener {
        /**
         * 点击项目事件
         *
         * @param view
         * @param index
         */
        public void onClickItemAction(TabBarItem view, int index);
    }
}
