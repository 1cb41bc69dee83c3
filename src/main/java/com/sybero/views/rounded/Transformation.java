/*
 * Contract for turning one Bitmap into another, paired with a string key.
 */
package com.sybero.views.rounded;

import android.graphics.Bitmap;

public interface Transformation {
    Bitmap transform(Bitmap src);

    String key();
}
