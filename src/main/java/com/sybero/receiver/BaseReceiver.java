/*
 * Abstract base for the app's broadcast receivers, adding nothing.
 */
package com.sybero.receiver;

import android.content.BroadcastReceiver;

public abstract class BaseReceiver extends BroadcastReceiver {

}
