/*
 * An activity that shows fragments in a main area above a tab bar pinned to the bottom, with one
 * ExpressFragment for each TabBarItem, matched by index. onCreate builds the layout and lets
 * initTabData fill both lists (subclasses override it). It then loads the items into the bar and
 * selects the initial tab. Selecting a tab hides every added fragment, then shows the chosen one,
 * or adds it on first use, so fragments stay alive across switches. The static instance points to
 * the most recently created activity.
 */
package com.sybero.core;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sybero.core.engine.ExpressBundle;
import com.sybero.core.view.TabBar;
import com.sybero.core.view.TabBarItem;
import com.sybero.core.view.TabBarItemImpl;
import com.sybero.utils.Log;
import com.sybero.utils.UnitsUtils;
import com.aldemex.plaza.R;
import com.aldemex.plaza.config.SystemConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Express框架Tab容器内核，提供Tab页面容器功能<br>
 * 
 * <i><font color='brown'>说明：</font></i><br>
 * 1) tabBarItems用于加载{Tab项, ...}<br>
 * 2) tabFragments用于保存{页面对象, ...}<br>
 */
public class ExpressTabActivity extends FragmentActivity {
	
	private static final String TAG = ExpressTabActivity.class.getSimpleName();
	/**
	 * Set in onCreate to the latest created activity; nothing here clears it.
	 */
	public static ExpressTabActivity instance = null;
	protected RelativeLayout contentView;			// 容器View
	protected FrameLayout mainContent;				// 主内容View
	protected LinearLayout tabContent;				// Tab内容View
	protected TabBar tabBar;						// Tab栏
	
	protected FragmentManager fragmentManager;
	protected List<TabBarItem> tabBarItems;
	protected List<ExpressFragment> tabFragments;
	
	/**
	 * Fixed view ids; fragments are added into the view with ID_MAIN_CONTENT.
	 */
	public final static int ID_MAIN_CONTENT = 100000;
	public final static int ID_TAB_CONTENT = 100001;
	
	public boolean frombacklogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); 
		
		ExpressTabActivity.instance = this;
		frombacklogin = false;
		
		// Lists a subclass has already assigned are kept; otherwise empty lists are created for
		// initTabData to fill.
		this.tabBarItems = tabBarItems == null ? new ArrayList<TabBarItem>() : tabBarItems;
		this.tabFragments = tabFragments == null ? new ArrayList<ExpressFragment>() : tabFragments;
		
		fragmentManager = getSupportFragmentManager();
		
		// 初始化contentView
		createContentView();
		
		// 初始化子类数据
		initTabData();
		
		// 装载数据
        tabBar.addTabBarItems(this.tabBarItems);
        
        // 设置点击事件
        tabBar.setOnTabBarActionListener(tabBarActionListener);
        
        // 默认选中Tab
        if (initialSelectedTabIndex() >= 0 && initialSelectedTabIndex() < tabBarItems.size()) {
        	// The bounds check skips selection when the index is outside the loaded items, for
        	// example when there are no items at all.
        	setTabSelected(initialSelectedTabIndex());
		}
	}
	
	/**
	 * Tab点击事件回调接口
	 */
	protected TabBar.OnTabBarActionListener tabBarActionListener = new TabBar.OnTabBarActionListener() {
		
		@Override
		public void onClickItemAction(TabBarItem tabBarItem, int index) {
			
			Log.d(TAG, "Click tab index: " + index + ", text = " + tabBarItem.getText());
			// A click on the tab that is already selected is ignored.
			if (tabBar.getSelectedIndex() != index) {
				frombacklogin = false;
				setTabSelected(index);
			}
		}
	};
	
	/**
	 * 设置选中的Tab栏
	 * @param index	Tab索引
	 */
	public void setTabSelected(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		 for (ExpressFragment fragmentItem : tabFragments) {
			 if (fragmentItem.isAdded()) {
				 transaction.hide(fragmentItem);
			 }
		 }
		tabBar.setSelectedIndex(index);
		// tabFragments must hold an entry at this index, so both lists need the same length and
		// order.
		ExpressFragment fragment = tabFragments.get(index);
		if (fragment.isAdded()) {
			// Clearing isLoadedUrl makes reloadURL load again. Tabs 2 and 4 reload only when their
			// SystemConfig flag is set and then clear it, while tab 3 reloads every time it is
			// shown again.
			if (index == 2 && SystemConfig.tokenchange_game) {
				fragment.isLoadedUrl = false;
				fragment.reloadURL();
				SystemConfig.tokenchange_game = false;
			}
			if (index == 3) {
				fragment.isLoadedUrl = false;
				fragment.reloadURL();
			}
			if (index == 4 && SystemConfig.tokenchange_member) {
				fragment.isLoadedUrl = false;
				fragment.reloadURL();
				SystemConfig.tokenchange_member = false;
			}
			
			transaction.show(fragment);
		} else {
			// On first selection the fragment is added, and its onResume then loads the page.
			transaction.add(ID_MAIN_CONTENT, fragment);
		}
		 // Unlike commit, this does not throw after the state is saved, but the change may be lost
		 // if the activity is restored.
		 transaction.commitAllowingStateLoss();
	}
	
	/**
	 * 初始化指定显示Tab索引
	 * @return	Tab索引
	 */
	protected int initialSelectedTabIndex() {
		return 0;
	}

	/**
	 * 初始化Tab数据
	 */
	protected void initTabData() {
		// 首页ITEM和Fragment
		TabBarItem itemHome = new TabBarItemImpl(this, R.drawable.logo, "首页-default", 0);
		tabBarItems.add(itemHome);
		ExpressFragment homeFragment = new ExpressFragment();
		homeFragment.initialize(new ExpressBundle("首页-default", "index.html"));
		tabFragments.add(homeFragment);
	}
	
	/**
	 * 初始化contentview
	 */
	protected void createContentView() {
		// 创建容器
		this.contentView = new RelativeLayout(this);
		this.contentView.setBackgroundColor(0x80000000);
		this.contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// 创建主内容
		this.mainContent = new FrameLayout(this);
		this.mainContent.setId(ID_MAIN_CONTENT);
		this.mainContent.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The 47dp bottom padding reserves space for the tab area, while the bar itself is 77dp
		// tall, so the bar covers the lowest 30dp of the content.
		this.mainContent.setPadding(0, 0, 0, UnitsUtils.dip2px(this, 47.0F));
		this.contentView.addView(this.mainContent);
		
		// 创建TabHost
		this.tabContent = new LinearLayout(this);
		this.tabContent.setId(ID_TAB_CONTENT);
		this.tabContent.setOrientation(LinearLayout.VERTICAL);
		this.tabContent.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		
		ViewGroup.MarginLayoutParams marginLP = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		marginLP.setMargins(0, 0, 0, 0);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(marginLP);
		// The tab area is pinned to the parent's bottom and is added after mainContent, so it
		// draws on top of it.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		
		this.tabContent.setLayoutParams(lp);
		this.tabContent.setBackgroundResource(R.drawable.bg0);
		
		// 添加TabBar
		this.tabBar = new TabBar(this);
		this.tabBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitsUtils.dip2px(this, 77.0F)));
		this.tabContent.addView(this.tabBar);
		tabBar.bringToFront();
		this.contentView.addView(this.tabContent);
		
		setContentView(this.contentView);
	}
}
