/*
 * Stand-in for the ShareSDK social-sharing SDK, which no package registry serves: only the call
 * the app makes. Sharing itself goes through Android's share chooser (see OnekeyShare).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
		// Android's share chooser needs no set-up.
	}
}
