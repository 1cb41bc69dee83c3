/*
 * Browser activity that runs the base page setup and then, if no expressBundle is set, loads a
 * fixed mall index URL with a null title.
 */
package com.aldemex.plaza;

import android.os.Bundle;

import com.sybero.core.ExpressBrowserActivity;
import com.sybero.core.engine.ExpressBundle;

public class PlazaBrowserActivity extends ExpressBrowserActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPageData() {
        super.initPageData();
        if (expressBundle == null) {
            expressBundle = new ExpressBundle(null, "http://m.mall.example/index");
        }
    }
}
