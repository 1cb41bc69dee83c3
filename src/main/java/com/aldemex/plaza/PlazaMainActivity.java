/*
 * Main tab screen with five tabs, each showing a remote web page. initTabData appends five tab bar
 * items and five fragments to the inherited lists in the same order, so index i in each describes
 * one tab. Every fragment's URL comes from SystemConfig.getURL applied to a path, so the host is
 * set in one place.
 */
package com.aldemex.plaza;

import android.os.Bundle;

import com.sybero.core.ExpressFragment;
import com.sybero.core.ExpressTabActivity;
import com.sybero.core.engine.ExpressBundle;
import com.sybero.core.engine.WebPageInfo;
import com.sybero.core.view.TabBarItem;
import com.sybero.core.view.TabBarItemImpl;
import com.aldemex.plaza.config.SystemConfig;

import java.util.ArrayList;
import java.util.List;

public class PlazaMainActivity extends ExpressTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initTabData() {
        TabBarItem itemHome = new TabBarItemImpl(this, R.drawable.example_tab_home, "首页", 0);
        TabBarItem itemCategory = new TabBarItemImpl(this, R.drawable.example_tab_category, "分类", 1);
        // The third tab has an empty label and shows only its icon, unlike the other four.
        TabBarItem itemFind = new TabBarItemImpl(this, R.drawable.example_tab_find, "", 2);
        TabBarItem itemCart = new TabBarItemImpl(this, R.drawable.example_tab_cart, "购物车", 3);
        TabBarItem itemMy = new TabBarItemImpl(this, R.drawable.example_tab_my, "我的", 4);

        List<TabBarItem> tabBarItemList = new ArrayList<TabBarItem>();
        tabBarItemList.add(itemHome);
        tabBarItemList.add(itemCategory);
        tabBarItemList.add(itemFind);
        tabBarItemList.add(itemCart);
        tabBarItemList.add(itemMy);
        // addAll appends, so items already in tabBarItems keep their places ahead of these five.
        tabBarItems.addAll(tabBarItemList);

        ExpressFragment fragmentHome = new ExpressFragment();
        // Titles are empty for every tab. The page is wrapped in a WebPageInfo built from the
        // resolved URL rather than passed as a path string.
        fragmentHome.initialize(new ExpressBundle("", new WebPageInfo(SystemConfig.getURL("/index"))));
        tabFragments.add(fragmentHome);

        ExpressFragment fragmentCategory = new ExpressFragment();
        fragmentCategory.initialize(new ExpressBundle("",
                new WebPageInfo(SystemConfig.getURL("/category/index?fromapp=android"))));
        tabFragments.add(fragmentCategory);

        ExpressFragment fragmentFind = new ExpressFragment();
        fragmentFind.initialize(new ExpressBundle("", new WebPageInfo(SystemConfig.getURL("/game?fromapp=android"))));
        tabFragments.add(fragmentFind);

        ExpressFragment fragmentCart = new ExpressFragment();
        fragmentCart.initialize(new ExpressBundle("",
                new WebPageInfo(SystemConfig.getURL("/order/shoppingcart?fromapp=android"))));
        tabFragments.add(fragmentCart);

        ExpressFragment fragmentMy = new ExpressFragment();
        fragmentMy.initialize(new ExpressBundle("", new WebPageInfo(SystemConfig.getURL("/member"))));
        tabFragments.add(fragmentMy);
    }

}
