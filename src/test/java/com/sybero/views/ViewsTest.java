/*
 * Drives the app's custom Android views and helpers under Robolectric: the tab and top bars, the
 * sectioned list, the alert helper, the fling animation, the async runner and the page-change
 * handler lookup. Tests build views on a set-up Activity, trigger clicks or updates directly, and
 * record listener calls in a list so the order and content of callbacks can be asserted. find
 * reaches children the views create internally, and Bridge reads text and private fields.
 */
package com.sybero.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldemex.plaza.Bridge;
import com.aldemex.plaza.R;
import com.sybero.core.ExpressManager;
import com.sybero.core.config.ExpressConfig;
import com.sybero.core.engine.ExpressChangePageImpl;
import com.sybero.core.view.TabBar;
import com.sybero.core.view.TabBarItem;
import com.sybero.core.view.TabBarItemImpl;
import com.sybero.core.view.TopBar;
import com.sybero.module.messager.Messager;
import com.sybero.views.section.BaseSectionListAdapter;
import com.sybero.views.section.SectionListView;
import com.sybero.views.zoomer.FlingAnimation;
import com.sybero.views.zoomer.FlingAnimationListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * Runs the create-start-resume lifecycle so views get a live context; each call builds a new
     * Activity.
     */
    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void tabBarSortsByOrderSelectsAndReportsClicks() {
        Activity activity = activity();
        TabBar bar = new TabBar(activity);
        List<String> clicks = new ArrayList<>();
        bar.setOnTabBarActionListener((item, index) -> clicks.add(index + ":" + item.getText()));
        // The items arrive with orders 1 then 0, and the next check expects 首页 in front, so the
        // bar orders items by that last constructor argument rather than by insertion.
        bar.addTabBarItems(Arrays.<TabBarItem>asList(new TabBarItemImpl(activity, R.drawable.example_tab_my, "我的", 1),
                new TabBarItemImpl(activity, R.drawable.example_tab_home, "首页", 0)));
        bar.addTabBarItem(new TabBarItemImpl(activity, R.drawable.example_tab_find, "", 2));
        assertEquals("首页", bar.getTabBarItems().get(0).getText());
        // Clicking the item at index 1 both selects it and calls the listener with the item and
        // that index, giving 1:我的.
        bar.getTabBarItems().get(1).performClick();
        assertEquals(1, bar.getSelectedIndex());
        assertEquals(List.of("1:我的"), clicks);
        // Index 9 is beyond the three items; the test expects selection to fall back to 0 and that
        // item's image to be marked selected.
        bar.setSelectedIndex(9);
        assertEquals(0, bar.getSelectedIndex());
        assertTrue(bar.getTabBarItems().get(0).findViewById(R.id.express_tab_bar_item_image).isSelected());

        TabBarItem iconOnly = new TabBarItemImpl(activity, R.drawable.ic_example_tab_cart, "", 3);
        ImageView icon = iconOnly.findViewById(R.id.express_tab_bar_item_image);
        assertEquals(R.drawable.ic_example_tab_cart, shadowOf(icon.getDrawable()).getCreatedFromResId());
        TextView label = bar.getTabBarItems().get(1).findViewById(R.id.express_tab_bar_item_text);
        // Item 1 is not selected after the fallback, so this is the colour expected for an
        // unselected label.
        assertEquals(0xfff5f5f5, label.getCurrentTextColor());
        // This constructor also takes the item list and a separate View; three items with it yield
        // five children.
        TabBar divided = new TabBar(activity, new ArrayList<>(Arrays.<TabBarItem>asList(iconOnly,
                new TabBarItemImpl(activity, R.drawable.example_tab_my, "我的", 4), new TabBarItemImpl(activity, R.drawable.example_tab_home, "首页", 0))), new View(activity));
        assertEquals(5, divided.getChildCount());
    }

    @Test
    public void topBarShowsTitleAndBackAction() {
        Activity activity = activity();
        List<String> backs = new ArrayList<>();
        // Arguments are context, title, a null third value, whether to show the back button, and
        // its click listener.
        TopBar bar = new TopBar(activity, "标题", null, true, v -> backs.add("back"));
        assertEquals("标题", Bridge.text(bar));
        bar.setTitle("新标题");
        assertEquals("新标题", Bridge.text(bar));
        ImageButton back = find(bar, ImageButton.class);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals(List.of("back"), backs);
        bar.setShowBackward(false);
        assertEquals(View.GONE, back.getVisibility());

        // With a null listener, clicking back finishes the host activity, checked here on a
        // FragmentActivity.
        FragmentActivity tabHost = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        find(new TopBar(tabHost, "标题", null, true, null), ImageButton.class).performClick();
        assertTrue(tabHost.isFinishing());
    }

    /**
     * Depth-first, pre-order search: returns the view itself when it matches, else the first match
     * among its descendants in child order, or null when none exists.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sectionListShowsSectionsRowsAndClicks() {
        Activity activity = activity();
        SectionListView list = new SectionListView(activity);
        String[][] rows = {{"a"}, {"b", "c", "d"}};
        List<String> clicks = new ArrayList<>();
        list.setOnSectionItemClickListener((v, section, row, id) -> clicks.add(section + "/" + row + "/" + id));
        // The adapter serves two sections of one and three rows; count() is their total of four,
        // and ids are section times ten plus row.
        list.setAdapter(new BaseSectionListAdapter(activity) {
            public int count() { return 4; }
            public int sectionCount() { return rows.length; }
            public int countInSection(int section) { return rows[section].length; }
            public View getView(int section, int row, View convertView, ViewGroup parent) {
                TextView view = new TextView(activity);
                view.setText(rows[section][row]);
                return view;
            }
            public Object getItem(int section, int row) { return rows[section][row]; }
            public long getItemId(int section, int row) { return section * 10 + row; }
            @Override
            public String titleOfHeaderInSection(int section) { return "S" + section; }
        });
        // Two sections give six children, with the second section's header at index 3 and its
        // inner ListView inside child 4.
        assertEquals(6, list.getChildCount());
        assertEquals("S1", Bridge.text(list.getChildAt(3)));
        ListView second = find(list.getChildAt(4), ListView.class);
        assertEquals(3, second.getAdapter().getCount());
        // Row 1 of three is the middle row, expected to carry the section_lv_item background.
        View middle = second.getAdapter().getView(1, null, second);
        assertEquals(R.drawable.section_lv_item, shadowOf(middle.getBackground()).getCreatedFromResId());
        // The inner list's click is mapped back to section 1, row 1 and id 11 (1 * 10 + 1) before
        // reaching the section listener.
        second.performItemClick(middle, 1, second.getAdapter().getItemId(1));
        assertEquals(List.of("1/1/11"), clicks);
    }

    @Test
    public void alertButtonsReachTheListener() {
        List<String> actions = new ArrayList<>();
        Messager.OnAlertActionListener listener = new Messager.OnAlertActionListener() {
            public void onOKAction() { actions.add("ok"); }
            public void onCancelAction() { actions.add("cancel"); }
        };
        // A null title is replaced by the default 提示.
        Messager.alert(activity(), null, "确认?", listener);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Messager.alert(activity(), "T", "m", listener);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets button handling posted to it run before the order of the two
        // callbacks is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("ok", "cancel"), actions);
    }

    @Test
    public void flingSlowsUntilEitherAxisFallsToTheThreshold() {
        List<String> moves = new ArrayList<>();
        FlingAnimation fling = new FlingAnimation();
        fling.setVelocityX(1000);
        fling.setVelocityY(40);
        fling.setFactor(0.5f);
        fling.setListener(new FlingAnimationListener() {
            public void onMove(float x, float y) { moves.add(x + "," + y); }
            public void onComplete() { moves.add("done"); }
        });
        // The expected moves match velocity times elapsed seconds with both velocities halved by
        // the factor after each step: 1000 and 40 over 0.5 s give 500 and 20, then 500 and 20 over
        // 1 s give the same again.
        assertTrue(fling.update(null, 500));
        // After this step the test expects false and a final onComplete, as one axis has reached
        // the stopping threshold.
        assertEquals(false, fling.update(null, 1000));
        assertEquals(List.of("500.0,20.0", "500.0,20.0", "done"), moves);
    }

    @Test
    public void execAsyncRunsTheTask() throws Exception {
        List<String> ran = new ArrayList<>();
        com.zxing.common.Runnable.execAsync(new AsyncTask<Object, Void, String>() {
            protected String doInBackground(Object... params) { return "done"; }
            protected void onPostExecute(String result) { ran.add(result); }
        });
        // onPostExecute is delivered on the main looper, so the loop sleeps and idles it up to 100
        // times, about two seconds in all, until the result arrives.
        for (int i = 0; i < 100 && ran.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of("done"), ran);
    }

    @Test
    public void pageChangeHandlerComesFromExpressXmlOrFallsBack() throws Exception {
        ExpressManager manager = ExpressManager.getInstance(RuntimeEnvironment.getApplication());
        // Bridge.field reads the manager's private config, whose default handler name is expected
        // to be ExpressChangePageImpl.
        ExpressConfig config = Bridge.field(manager, "expressConfig");
        assertEquals(ExpressChangePageImpl.class.getName(), config.getChangePageDefaultClassName());
        config.setChangePageClassName("com.example.NoSuchHandler");
        // Clearing the cached handler makes getChangePage resolve it again from the changed name,
        // which no class matches, so it falls back to the default implementation.
        Field cached = ExpressManager.class.getDeclaredField("changePage");
        cached.setAccessible(true);
        cached.set(manager, null);
        assertTrue(manager.getChangePage() instanceof ExpressChangePageImpl);
    }
}
