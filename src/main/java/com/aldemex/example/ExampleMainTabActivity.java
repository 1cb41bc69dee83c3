/*
 * Builds a five-tab screen whose tabs each load a bundled local HTML page. initTabData appends
 * five tab bar items to the inherited tabBarItems list and five fragments to the inherited
 * tabFragments list. Both lists are filled in the same order (home, category, find, cart, my), so
 * index i in each describes the same tab.
 */
package com.aldemex.example;

import android.os.Bundle;

import com.sybero.core.ExpressFragment;
import com.sybero.core.ExpressTabActivity;
import com.sybero.core.engine.ExpressBundle;
import com.sybero.core.view.TabBarItem;
import com.sybero.core.view.TabBarItemImpl;
import com.aldemex.plaza.R;

import java.util.ArrayList;
import java.util.List;

public class ExampleMainTabActivity extends ExpressTabActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initTabData() {
        // The last constructor argument runs 0 to 4, in the same order as the adds below, and each
        // label is reused as the matching fragment's title.
        TabBarItem itemHome = new TabBarItemImpl(this, R.drawable.example_tab_home, "首页", 0);
        TabBarItem itemCategory = new TabBarItemImpl(this, R.drawable.example_tab_category, "分类", 1);
        TabBarItem itemFind = new TabBarItemImpl(this, R.drawable.example_tab_find, "发现", 2);
        TabBarItem itemCart = new TabBarItemImpl(this, R.drawable.example_tab_cart, "购物车", 3);
        TabBarItem itemMy = new TabBarItemImpl(this, R.drawable.example_tab_my, "我的", 4);

        List<TabBarItem> tabBarItemList = new ArrayList<>();
        tabBarItemList.add(itemHome);
        tabBarItemList.add(itemCategory);
        tabBarItemList.add(itemFind);
        tabBarItemList.add(itemCart);
        tabBarItemList.add(itemMy);
        // addAll appends, so any items already in tabBarItems stay ahead of these five and shift
        // their list positions.
        tabBarItems.addAll(tabBarItemList);

        ExpressFragment fragmentHome = new ExpressFragment();
        // Each bundle takes a title, a page path relative to the app's HTML folder, and false; all
        // five fragments use the same pattern and differ only in title and page.
        fragmentHome.initialize(new ExpressBundle("首页", "html/example/home.html", false));
        tabFragments.add(fragmentHome);

        ExpressFragment fragmentCategory = new ExpressFragment();
        fragmentCategory.initialize(new ExpressBundle("分类", "html/example/category.html", false));
        tabFragments.add(fragmentCategory);

        ExpressFragment fragmentFind = new ExpressFragment();
        fragmentFind.initialize(new ExpressBundle("发现", "html/example/find.html", false));
        tabFragments.add(fragmentFind);

        ExpressFragment fragmentCart = new ExpressFragment();
        fragmentCart.initialize(new ExpressBundle("购物车", "html/example/cart.html", false));
        tabFragments.add(fragmentCart);

        ExpressFragment fragmentMy = new ExpressFragment();
        fragmentMy.initialize(new ExpressBundle("我的", "html/example/my.html", false));
        tabFragments.add(fragmentMy);
    }
}
