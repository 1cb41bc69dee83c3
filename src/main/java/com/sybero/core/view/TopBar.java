/*
 * Builds a navigation bar as a RelativeLayout: a back slot at the left, a left container beside
 * it, a right container at the right edge and a middle container between them for the title, plus
 * a bottom border line. Placement relies on fixed ids that the relative rules point to. The middle
 * shows either a caller's view or a TextView built from the title, never both. The back button,
 * hidden unless showBackward is true, sends clicks to the listener if one is set, otherwise calls
 * back() on an ExpressActivity or finish() on any other FragmentActivity.
 */
package com.sybero.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybero.core.ExpressActivity;
import com.sybero.utils.UnitsUtils;
import com.aldemex.plaza.R;

/**
 * TopBar
 *
 */
public class TopBar extends RelativeLayout {

    // ID
    private static final int ID_BACK_LAYOUT   = 9999;
    /**
     * These distinct fixed ids let RIGHT_OF and LEFT_OF rules reach sibling containers; changing
     * one means changing the rules that refer to it.
     */
    private static final int ID_LEFT_LAYOUT   = 10000;
    private static final int ID_MIDDLE_LAYOUT = 10001;
    private static final int ID_RIGHT_LAYOUT  = 10002;
    private static final int ID_BORDER        = 10003;

    // 返回按钮
    protected ImageButton backButton;
    // 返回视图父容器
    protected LinearLayout backLayout;
    // 左边部分的父容器
    protected LinearLayout leftLayout;
    // 右边部分的父容器
    protected LinearLayout rightLayout;
    // 中间部分的父容器
    protected LinearLayout middleLayout;
    // 底部边界
    protected View border;
    // 标题视图
    protected View titleView;
    // 导航栏标题
    protected String title;
    // 是否显示返回按钮
    protected boolean showBackward = false;
    // 导航栏状态监听
    protected OnTopBarEventListener topBarEventListener = null;

    //Context
    private Context context;

    /**
     * Construct
     *
     * @param context
     */
    public TopBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Construct
     *
     * @param context
     * @param title
     * @param view
     * @param showBackward
     * @param topBarEventListener
     */
    public TopBar(Context context, String title, View view, boolean showBackward, OnTopBarEventListener topBarEventListener) {
        // All fields are set before init because init reads title, titleView, showBackward and the
        // listener.
        super(context);
        this.context = context;
        this.title = title;
        this.titleView = view;
        this.showBackward = showBackward;
        this.topBarEventListener = topBarEventListener;
        init();
    }

    /**
     * Construct
     *
     * @param context
     * @param title
     * @param showBackward
     */
    public TopBar(Context context, String title, boolean showBackward) {
        // With no title view and no listener, the back button uses the context fallback.
        this(context, title, null, showBackward, null);
    }

    /**
     * Construct
     *
     * @param context
     * @param title
     * @param view
     * @param showBackward
     */
    public TopBar(Context context, String title, View view, boolean showBackward) {
        this(context, title, view, showBackward, null);
    }

    /**
     * 初始化导航栏
     */
    private void init() {
        //初始化自身
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitsUtils.dip2px(context, 45));
        // Height comes from dip2px for 45, the same figure ExpressFragment uses for the bar's
        // slot.
        setLayoutParams(lp);
        setGravity(Gravity.CENTER);
        setPadding(0, 0, 0, 1);
        setBackgroundColor(getResources().getColor(android.R.color.holo_blue_dark));

        //内边距
        int left_padding = UnitsUtils.dip2px(context, 5), right_padding = left_padding;

        // 下边界
        border = new View(context);
        border.setBackgroundColor(Color.argb(127, 54, 54, 54));
        border.setId(ID_BORDER);
        // The border is 1 raw pixel high, not a converted size, and is pinned to the bottom.
        RelativeLayout.LayoutParams borderLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        borderLayoutParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        border.setLayoutParams(borderLayoutParams);
        addView(border);
        border.bringToFront();

        // 后退动作视图
        backLayout = new LinearLayout(context);
        backLayout.setOrientation(LinearLayout.HORIZONTAL);
        backLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
        backLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Wrap-content width, so when the back button is gone this slot takes no width and the
        // left container moves to the left edge.
        RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        backLayoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        backLayoutParams.addRule(CENTER_VERTICAL, TRUE);
        backLayout.setLayoutParams(backLayoutParams);
        backLayout.setId(ID_BACK_LAYOUT);
        addView(backLayout);

        // 导航栏左边视图添加开始
        leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
        leftLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        leftLayout.setPadding(left_padding, 0, 0, 0);
        RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // RIGHT_OF only works because backLayout was given ID_BACK_LAYOUT before being added.
        leftLayoutParams.addRule(RIGHT_OF, ID_BACK_LAYOUT);
        leftLayoutParams.addRule(CENTER_VERTICAL, TRUE);
        leftLayout.setLayoutParams(leftLayoutParams);
        leftLayout.setId(ID_LEFT_LAYOUT);
        addView(leftLayout);

        // 右边导航添加开始
        rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
        rightLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        rightLayout.setPadding(0, 0, right_padding, 0);
        RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightLayoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        rightLayoutParams.addRule(CENTER_VERTICAL, TRUE);
        rightLayout.setLayoutParams(rightLayoutParams);
        rightLayout.setId(ID_RIGHT_LAYOUT);
        addView(rightLayout);

        //中间标题部分
        middleLayout = new LinearLayout(context);
        middleLayout.setOrientation(LinearLayout.HORIZONTAL);
        middleLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
        middleLayout.setGravity(Gravity.CENTER);
        middleLayout.setPadding(left_padding, 0, right_padding, 0);
        // Full size but bounded by RIGHT_OF the left container and LEFT_OF the right one, so the
        // title fills the gap between them.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_IN_PARENT, TRUE);
        titleParams.addRule(RIGHT_OF, ID_LEFT_LAYOUT);
        titleParams.addRule(LEFT_OF, ID_RIGHT_LAYOUT);
        middleLayout.setId(ID_MIDDLE_LAYOUT);
        middleLayout.setLayoutParams(titleParams);
        // middleLayout has to exist before the title is set, because setTitleView clears and fills
        // it.
        addView(middleLayout);

        //设置导航栏的中间内容
        if (titleView != null) {
            // A supplied view wins over the title text; the title is then stored but not shown.
            setTitleView(titleView);
        } else if (title != null) {
            setTitle(title);
        }

        //返回按钮图像
        backButton = new ImageButton(context);
        // Created after the title, so the title code never touches it; its click handler is
        // attached at the end of init.
        backButton.setBackgroundColor(Color.argb(0, 255, 255, 255));
        backButton.setImageResource(R.drawable.ic_express_nav_back);
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setAdjustViewBounds(true);
        LinearLayout.LayoutParams backImageLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        backButton.setLayoutParams(backImageLP);
        // GONE rather than INVISIBLE, so a hidden button leaves no space in the back slot.
        if (showBackward) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
        backLayout.addView(backButton);

        //设置返回按钮事件
        setBackButtonAction(topBarEventListener);
    }

    /**
     * 设置后退按钮事件
     */
    private void setBackButtonAction(final OnTopBarEventListener topBarListener) {
        // The handler captures the listener passed in; a new one has to go through
        // setOnTopBarEventListener, since changing the field alone keeps the old handler.
        if (backButton != null) {
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fallback order is listener, then ExpressActivity.back(), then
                    // FragmentActivity.finish(); with any other context a click does nothing.
                    if (topBarListener != null) {
                        topBarListener.onBackAction(v);
                    } else if (context instanceof ExpressActivity) {
                        ((ExpressActivity) context).back();
                    } else if (context instanceof FragmentActivity) {
                        ((FragmentActivity) context).finish();
                    }
                }
            });
        }
    }

    /**
     * 设置导航栏事件
     */
    public void setOnTopBarEventListener(OnTopBarEventListener topBarListener) {
        this.topBarEventListener = topBarListener;
        // Replaces the click handler; passing null restores the context fallback.
        setBackButtonAction(topBarListener);
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
        // A null title is stored but leaves the shown view unchanged.
        if (title != null) {
            // An existing TextView title, including one supplied by the caller, is reused; any
            // other custom view is replaced by a new TextView.
            if (titleView != null && titleView instanceof TextView) {
                ((TextView) titleView).setText(title);
            } else {
                //直接设置
                TextView titleTv = new TextView(context);
                titleTv.setText(title);
                titleTv.setTextColor(Color.argb(0xff, 0x36, 0x36, 0x36));
                titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                titleTv.setGravity(Gravity.CENTER);
                titleTv.setSingleLine(true);
                titleTv.setPadding(UnitsUtils.dip2px(context, 10), 0, UnitsUtils.dip2px(context, 10), 0);
                // One line with an end ellipsis, so a long title is cut at its end instead of
                // wrapping.
                titleTv.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                // setTitleView stores the new TextView as titleView, so later setTitle calls
                // update it in place.
                titleTv.setLayoutParams(titleLP);

                //缓存视图
                setTitleView(titleTv);
            }
        }
    }

    /**
     * set title textSize
     *
     * @param size
     */
    public void setTitleTextSize(float size) {
        // Only a TextView title changes size; a custom view is left as is.
        if (titleView != null && titleView instanceof TextView) {
            ((TextView) titleView).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * 设置标题视图
     *
     * @param view
     */
    public void setTitleView(View view) {
        titleView = view;
        // Clearing first keeps at most one view in the middle; null leaves it empty.
        middleLayout.removeAllViews();
        if (view != null) {
            middleLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 设置标题视图
     *
     * @param view
     * @param params
     */
    public void setTitleView(View view, LinearLayout.LayoutParams params) {
        titleView = view;
        middleLayout.removeAllViews();
        if (view != null) {
            // The caller's params are used as given, unlike the single-argument form, which
            // applies wrap-content width and full height.
            middleLayout.addView(view, params);
        }
    }

    /**
     * 设置是否显示返回按钮
     *
     * @param flag
     */
    public void setShowBackward(boolean flag) {
        // Same visibility rule as init, so the back slot collapses when the button is hidden.
        showBackward = flag;
        if (showBackward) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置后退按钮
     *
     * @param resId
     */
    public void setBackButtonImageResource(int resId) {
        backButton.setImageResource(resId);
    }

    /**
     * 设置后退按钮
     *
     * @param bitmap
     */
    public void setBackButtonImageBitmap(Bitmap bitmap) {
        backButton.setImageBitmap(bitmap);
    }

    /**
     * 设置后退按钮
     *
     * @param drawable
     */
    public void setBackButtonDrawable(Drawable drawable) {
        backButton.setImageDrawable(drawable);
    }

    /**
     * OnTopBarEventListener
     */
    public interface OnTopBarEventListener {
        public void onBackAction(View view);
    }
}
