/*
 * Shows a two-button alert dialog and forwards the button presses to an optional listener.
 */
package com.sybero.module.messager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Messager {
    private static final String TAG = Messager.class.getSimpleName();

    public static void alert(Context context, String title, String msg, final OnAlertActionListener alertActionListener) {
        // A null title falls back to a default prompt title. The message is passed through
        // unchanged.
        String ttl = title == null ? "提示" : title;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(ttl);
        builder.setMessage(msg);
        // Each button handler checks the listener for null, so a caller can pass null and get a
        // dialog whose buttons only dismiss it.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (alertActionListener != null) {
                    alertActionListener.onCancelAction();
                }
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (alertActionListener != null) {
                    alertActionListener.onOKAction();
                }
            }
        });
        // show() creates and displays the dialog at once, so the context must be able to host a
        // window, such as an Activity.
        builder.show();
    }

    public static interface OnAlertActionListener {
        public void onOKAction();

        public void onCancelAction();
    }
}
