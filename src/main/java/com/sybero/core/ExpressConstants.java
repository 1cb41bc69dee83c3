/*
 * Integer codes for how a page is shown and for the top bar style, plus the enum that
 * getControllerType returns to name the host container.
 */
package com.sybero.core;

public class ExpressConstants {

	public static class ShowType {
		public static final int NORMAL = 0;
		public static final int DIALOG = 1;
		public static final int INTERNAL = 2;
		public static final int EXTERNAL = 3;
		public static final int EXTRA = 10;
	}

	public static class TopBarType {
		public static final int NORMAL = 0;
	}

	// 控制器类型
	public static enum ControllerType {
		ACTIVITY, BROWSER, FRAGMENT, DIALOG;
	}
}
