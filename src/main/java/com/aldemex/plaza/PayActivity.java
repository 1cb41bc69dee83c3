package com.aldemex.plaza;

import com.sybero.core.ExpressActivity;

/**
 * 支付页面容器：页面路由的目标为gopay时打开，与ExpressActivity一样显示传入的页面
 */
public class PayActivity extends ExpressActivity {
}
