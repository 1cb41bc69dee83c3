/*
 * Opens the Cordova web view and, once the base activity has finished its setup, loads the
 * configured launch URL.
 */
package com.aldemex.aldemex;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class CordovaMainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.loadUrl(launchUrl);
    }
}
