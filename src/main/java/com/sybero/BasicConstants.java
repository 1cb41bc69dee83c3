/*
 * Groups the fixed integer request codes; each of the three values is distinct.
 */
package com.sybero;

public final class BasicConstants {

	public static final class RequestCode {
		public static final int REQ_CODE_OPEN_CAMERA = 1000;
		
		public static final int REQ_CODE_OPEN_PHOTO_LIBRARY = 1001;
		
		public static final int REQ_CODE_SCAN = 1002;
	}
}
