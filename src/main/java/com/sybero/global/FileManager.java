/*
 * Resolves and creates the app's storage directories. The root is a folder named after the package
 * on external storage when that is mounted, and the app cache directory otherwise; temp,
 * image-cache and file-cache folders sit beneath it. Each getter builds its path and creates the
 * directory on demand.
 */
package com.sybero.global;

import android.content.Context;
import android.os.Environment;

import com.sybero.utils.Log;

import java.io.File;
import java.io.IOException;

/**
 * 文件管理类: 创建目录和获取目录
 */
public class FileManager {
	private static final String TAG = FileManager.class.getSimpleName();

	private static final String TEMP = "temp";

	private static final String IMAGES_CACHE = "images_cache";

	private static final String FILES_CACHE = "files_cache";

	private static FileManager fileStorageManager;

	private Context context = null;

	private FileManager(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the context from the first call only.
	 */
	public static synchronized FileManager getInstance(Context context) {
		if (fileStorageManager == null) {
			fileStorageManager = new FileManager(context);
		}

		return fileStorageManager;
	}

	public File getRootDirectory() {
		// Mount state is checked on each call, so the root can move between external storage and
		// the cache directory from one call to the next.
		File file = context.getCacheDir();

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = new File(Environment.getExternalStorageDirectory(),
					context.getPackageName());
		}

		createFileNotExists(file);

		return file;
	}

	public File getTempDirectory() {
		File file = new File(getRootDirectory(), TEMP);

		createFileNotExists(file);

		return file;
	}

	public File getImagesCacheDirectory() {
		File file = new File(getRootDirectory(), IMAGES_CACHE);

		createFileNotExists(file);

		return file;
	}

	public File getFilesCacheDirectory() {
		File file = new File(getRootDirectory(), FILES_CACHE);

		createFileNotExists(file);

		return file;
	}

	/**
	 * Returns true only when the directory already exists or mkdirs creates it with its parents,
	 * and the owner read and write flags are both set; a null file gives false. The getters ignore
	 * this result.
	 */
	private boolean createFileNotExists(File file) {
		boolean result = false;

		if (file != null) {
			result = true;

			if (!file.exists()) {
				result = file.mkdirs();
			}

			// 是文件的情况
			if (!file.exists() && file.isFile()) {
				try {
					result = file.createNewFile();
				} catch (IOException e) {
					Log.e(TAG, "创建文件失败: " + e.getMessage(), e);

					result = false;
				}
			}

			boolean canRead = file.setReadable(true);
			boolean canWrite = file.setWritable(true);

			result = result && canRead && canWrite;
		}

		return result;
	}
}
