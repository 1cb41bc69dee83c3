/*
 * Holds the string names that script calls and ExpressPlugin compare with equals, so each value
 * must match the caller's text exactly, case included. Nested holder classes group plugin action
 * names, QR result formats, storage types, storage operations and the reserved token key.
 */
package com.sybero.plugins;

/**
 * Only a holder of nested constant classes, with no instance state.
 */
public final class PluginConstant {
	
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	// Action
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	
	public static final class Action {

		/**
		 * 获取应用启动时的参数
		 */
		public static final String ACTION_MAIN_ARGUMENTS = "mainArguments";

		/**
		 * 获取二维码
		 */
		public static final String ACTION_GENERATE_QR_CODE = "generateQRCode";
		
		/**
		 * 上传
		 */
		public static final String ACTION_UPLOAD = "upload";

		/**
		 * 下载
		 */
		public static final String ACTION_DOWNLOAD = "download";

		/**
		 * 页面返回
		 */
		public static final String ACTION_BACK = "back";

		/**
		 * 页面切换
		 */
		public static final String ACTION_CHANGE_PAGE = "changePage";

		/**
		 * 网络请求
		 */
		public static final String ACTION_HTTP_REQUEST = "httpRequest";

		/**
		 * 本地存储
		 */
		public static final String ACTION_STORAGE = "storage";
		
		/**
		 * 图片选取
		 */
		public static final String ACTION_IMAGE_PICKER = "imagePicker";

		/**
		 * 扫码
		 */
		public static final String ACTION_SCAN = "scan";
		
		/**
		 * 分享
		 */
		public static final String ACTION_SHARE = "share";

		/**
		 * 删除临时文件
		 */
		public static final String ACTION_DELETE_TEMPORARY_FILE = "deleteTemporaryFile";
	}
	
	/**
	 * Formats in which a QR code result can be returned.
	 */
	public static final class QRCodeBackType {
		
		/**
		 * 以base64返回
		 */
		public static final String BACK_TYPE_BASE64 = "base64";
		
		/**
		 * 以文件路径返回
		 */
		public static final String BACK_TYPE_FILE = "file";
	}
	
	/**
	 * Values of the first storage argument, used to choose the store.
	 */
	public static final class StorageType {

		/**
		 * 本地缓存
		 */
		public static final String STORAGE_TYPE_LOCAL = "local";
		
		/**
		 * session缓存
		 */
		public static final String STORAGE_TYPE_SESSION = "session";
	}
	
	/**
	 * Values of the second storage argument; get, set and remove also need a key.
	 */
	public static final class StorageAction {

		/**
		 * storage取操作
		 */
		public static final String STORAGE_ACTION_GET = "get";
		
		/**
		 * storage存操作
		 */
		public static final String STORAGE_ACTION_SET = "set";
		
		/**
		 * storage移除操作
		 */
		public static final String STORAGE_ACTION_REMOVE = "remove";

		/**
		 * storage清除操作
		 */
		public static final String STORAGE_ACTION_CLEAR = "clear";
		
		/**
		 * storage获取所有内容操作
		 */
		public static final String STORAGE_ACTION_ALL = "all";
	}
	
	/**
	 * The storage key that bypasses the chosen store and goes through Cache.
	 */
	public static final class StorageKey {

		/**
		 * storage key: token
		 */
		public static final String STORAGE_KEY_TOKEN = "_token";
	}
}
