/*
 * Starts the system camera or gallery and receives the outcome in onActivityResult, which passes a
 * file path to an ImagePickerListener. With the OnCropperListener constructor, that listener is
 * built internally. If the "editable" option is true, it shows the image in ImageCropperDialog.
 * Otherwise it resizes the image when a "size" option is set and writes it as a PNG into the temp
 * directory. The options map stored by startImagePicker and tmpCacheFile set by openCamera are
 * shared by the later callbacks. The host has to forward its activity results to onActivityResult,
 * or no listener is ever called.
 */
package com.sybero.commom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.sybero.dialog.ImageCropperDialog;
import com.sybero.global.FileManager;
import com.sybero.utils.DrawableUtils;
import com.sybero.utils.Log;

import java.io.File;
import java.util.Map;

import org.apache.cordova.CordovaPlugin;

public class ImagePickerHelper {

	private static final String TAG = ImagePickerHelper.class.getSimpleName();

	private OpenType openType;
	/**
	 * Holds the options of the most recent startImagePicker call and is read only when a result
	 * arrives, so a second start replaces the settings of a pick still pending.
	 */
	private Map<String, Object> options;
	private Activity activity;
	private ImagePickerListener imagePickerListener = null;
	/**
	 * Set only by the cropper constructor; every call on it is null-checked.
	 */
	private OnCropperListener cropperListener = null;

	/**
	 * In this mode the caller gets the picked path unprocessed, with no cropping or resizing.
	 */
	public ImagePickerHelper(Activity activity, ImagePickerListener listener) {
		this.activity = activity;
		this.imagePickerListener = listener;
	}

	/**
	 * Wraps the caller's listener in an internal ImagePickerListener that post-processes the
	 * picked path before reporting onFinish, onCancel or onFailure.
	 */
	public ImagePickerHelper(final Activity activity, final OnCropperListener listener) {
		this.activity = activity;
		this.cropperListener = listener;
		imagePickerListener = new ImagePickerListener() {

			@Override
			public void onSuccess(String filepath) {
				// The editable value must be a Boolean for the cast. For example, {editable: true}
				// opens the cropper, while {size: 300} or null options go to resizeImage.
				if (options != null && options.get(IMAGE_PICKER_OPTION_EDITABLE) != null
						&& (Boolean) options.get(IMAGE_PICKER_OPTION_EDITABLE)) {
					cropImage(filepath);
				} else {
					// Returns the original path when no size is set, null when the file can't be
					// decoded, or the path written by outputPNGImage.
					String imageFile = resizeImage(activity, filepath, options);
					if (imageFile == null) {
						if (listener != null) {
							listener.onFailure(new RuntimeException("获取图片文件失败"));
						}
						return;
					} else {
						if (listener != null) {
							listener.onFinish(imageFile);
						}
					}
				}
			}

			@Override
			public void onFailure() {
				if (listener != null) {
					listener.onFailure(new RuntimeException("获取图片文件失败"));
				}
			}
		};
	}

	/**
	 * Decodes only when a size is requested; without one, the source path comes back unchanged and
	 * no file is written.
	 */
	private static String resizeImage(Context context, String filepath, Map<String, Object> options) {
		if (options != null && options.get(IMAGE_PICKER_OPTION_SIZE) != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(filepath);
			if (bitmap == null) {
				return null;
			} else {
				return resizeImage(context, bitmap, options);
			}
		}
		return filepath;

	}

	/**
	 * Always writes under the same name in the temp directory, so each result replaces the
	 * previous one.
	 */
	private static String resizeImage(Context context, Bitmap bitmap, Map<String, Object> options) {
		File imageFile = new File(FileManager.getInstance(context).getTempDirectory(), CACHE_FILE_NAME);
		// 根据options是否有size属性选择是否进一步修改图片
		if (options != null && options.get(IMAGE_PICKER_OPTION_SIZE) != null) {
			// Parses the option's string form, so an Integer 300 and the string "300" both give
			// 300, while a non-numeric value throws NumberFormatException.
			int size = Integer.parseInt(options.get(IMAGE_PICKER_OPTION_SIZE).toString());
			// A zero or negative size keeps the original dimensions, but the bitmap is still
			// written out as a PNG.
			if (size <= 0) {
				// 尺寸不合法就按照原图处理
			} else {
				bitmap = DrawableUtils.resetImageSize(bitmap, size);
			}
		}
		Log.d(TAG, "成功获取剪切后图片: width = " + bitmap.getWidth() + ", height = " + bitmap.getHeight());
		return DrawableUtils.outputPNGImage(bitmap, imageFile);
	}

	private void cropImage(String filePath) {
		Bitmap bitmap = DrawableUtils.getBitmapWithPath(filePath, 600, 800);
		// If the image can't be loaded, the failure is reported and no dialog is opened.
		if (bitmap == null) {
			if (cropperListener != null) {
				cropperListener.onFailure(new RuntimeException("保存图片文件失败"));
			}
		} else {
			ImageCropperDialog cropperDialog = new ImageCropperDialog(activity, bitmap, true,
					new ImageCropperDialog.ImageCropperListener() {

						@Override
						public void onFinish(Bitmap bitmap) {
							Log.d(TAG, "成功获取剪切前图片: width = " + bitmap.getWidth() + ", height = " + bitmap.getHeight());
							// The cropped bitmap still goes through the size option, so cropping
							// and resizing combine.
							String imageFile = resizeImage(activity, bitmap, options);
							if (imageFile == null) {
								if (cropperListener != null) {
									cropperListener.onFailure(new RuntimeException("保存图片文件失败"));
								}
							} else {
								if (cropperListener != null) {
									cropperListener.onFinish(imageFile);
								}
							}
						}

						@Override
						public void onCancel() {
							if (cropperListener != null) {
								cropperListener.onCancel();
							}
						}
					});
			cropperDialog.show();
		}
	}

	/**
	 * Camera output file created by openCamera and read back for TAKE_IMAGE_REQUEST_CODE. If it is
	 * still null there, the exception is caught and reported through onFailure.
	 */
	private File tmpCacheFile = null;
	public static final String IMAGE_PICKER_OPTION_EDITABLE = "editable";
	public static final String IMAGE_PICKER_OPTION_SIZE = "size";
	/**
	 * Camera output and the resized PNG share this name in the same temp directory, so resizing a
	 * camera shot overwrites the captured file after it has been decoded.
	 */
	public static final String CACHE_FILE_NAME = "tmp_express_image.png";
	/**
	 * These request codes must match the ones used to start the activities, or onActivityResult
	 * ignores the result.
	 */
	private static final int TAKE_IMAGE_REQUEST_CODE = 1000; // 调用系统相机
	private static final int CHOOSE_IMAGE_REQUEST_CODE = 1001; // 调用系统图库

	/**
	 * Results arrive in the activity's own onActivityResult. Any openType other than CAMERA,
	 * including null, opens the gallery.
	 */
	public void startImagePicker(OpenType openType, Map<String, Object> options) {
		this.openType = openType;
		this.options = options;
		if (openType == OpenType.CAMERA) {
			openCamera(null);
		} else if (openType == OpenType.PHOTO_LIBRARY) {
			openPhotoLibrary(null);
		} else {
			openPhotoLibrary(null);
		}
	}


	/**
	 * Launches through the Cordova plugin, so the result is delivered to that plugin's
	 * onActivityResult, which has to pass it on here.
	 */
	public void startImagePicker(CordovaPlugin cordovaPlugin, OpenType openType, Map<String, Object> options) {
		this.openType = openType;
		this.options = options;
		if (openType == OpenType.CAMERA) {
			openCamera(cordovaPlugin);
		} else if (openType == OpenType.PHOTO_LIBRARY) {
			openPhotoLibrary(cordovaPlugin);
		} else {
			openPhotoLibrary(cordovaPlugin);
		}
	}

	/**
	 * Unknown request codes fall through the switch. A non-OK camera or gallery result returns
	 * without any callback, so a cancelled pick notifies nobody.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			String filepath = null;
			switch (requestCode) {
			case TAKE_IMAGE_REQUEST_CODE:
				if (resultCode != Activity.RESULT_OK) {
					return;
				}
				try {
					filepath = tmpCacheFile.getAbsolutePath();
					if (imagePickerListener != null) {
						imagePickerListener.onSuccess(filepath);
					}
				} catch (Exception e) {
					Log.e(TAG, "打开图片出错", e);
					if (imagePickerListener != null) {
						imagePickerListener.onFailure();
					}
				}
				break;
			case CHOOSE_IMAGE_REQUEST_CODE:
				if (resultCode != Activity.RESULT_OK) {
					return;
				}
				try {
					// The gallery returns a content Uri, which parseUri2FilePath maps to a
					// file-system path.
					Uri uri = data.getData();
					filepath = parseUri2FilePath(uri);
					if (imagePickerListener != null) {
						imagePickerListener.onSuccess(filepath);
					}
				} catch (Exception e) {
					Log.e(TAG, "获取照片信息出错:", e);
					if (imagePickerListener != null) {
						imagePickerListener.onFailure();
					}
				}
				break;
			// Code 2 is the request startPhotoZoom uses. Only a null Intent is skipped here,
			// because the cropped bitmap travels in its extras.
			case 2:
				if (data == null) {
					return;
				}
				try {
					// An Intent without extras yields an empty string, and that empty string is
					// still passed to onSuccess.
					filepath = getImageToView(data);
					if (imagePickerListener != null) {
						imagePickerListener.onSuccess(filepath);
					}
				} catch (Exception e) {
					Log.e(TAG, "获取照片信息出错:", e);
					if (imagePickerListener != null) {
						imagePickerListener.onFailure();
					}
				}
				break;
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			if (imagePickerListener != null) {
				imagePickerListener.onFailure();
			}
		}

	}

	/**
	 * Reads the DATA column of the first row for the Uri; finally closes the cursor even when the
	 * column lookup throws.
	 */
	private String parseUri2FilePath(Uri uri) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
		String img_url;
		try {
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			img_url = cursor.getString(columnIndex);
		} finally {
			cursor.close();
		}
		Log.d("Infor", "img_url:" + img_url);
		return img_url;
	}

	// 裁剪
	public void startPhotoZoom(Uri uri) {
		// Requests a 1:1 crop at 320 by 320, returned inline as data. The result always goes to
		// the activity under code 2, never to a plugin.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 2);

	}

	// 保存裁剪后返回的照片
	private String getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		String imageFile = "";
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			imageFile = resizeImage(activity, photo, options);

		}
		return imageFile;
	}

	// 获取缓存文件夹
	public static File cacheDir(Context context) {
		// Same directory that resizeImage writes into.
		return FileManager.getInstance(context).getTempDirectory();
	}

	public static enum OpenType {
		CAMERA, PHOTO_LIBRARY;
	}

	/**
	 * 调用系统图库
	 */
	private void openPhotoLibrary(CordovaPlugin cordovaPlugin) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		if(cordovaPlugin==null)
		{
            activity.startActivityForResult(intent, CHOOSE_IMAGE_REQUEST_CODE);	
		}else
		{
			cordovaPlugin.cordova.startActivityForResult(cordovaPlugin, intent, CHOOSE_IMAGE_REQUEST_CODE);	
		}
		
	}

	/**
	 * 调用系统相机
	 */
	private void openCamera(CordovaPlugin cordovaPlugin) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera is told to save into this file, and onActivityResult later reads its path.
		tmpCacheFile = new File(cacheDir(activity), CACHE_FILE_NAME);
		if (tmpCacheFile.exists()) {
			// deleteOnExit only schedules deletion for JVM shutdown; the existing file stays in
			// place for now.
			tmpCacheFile.deleteOnExit();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpCacheFile));
		if(cordovaPlugin==null)
		{
            activity.startActivityForResult(intent, TAKE_IMAGE_REQUEST_CODE);	
		}else
		{
			cordovaPlugin.cordova.startActivityForResult(cordovaPlugin, intent, TAKE_IMAGE_REQUEST_CODE);	
		}		
		
	}

	public static interface ImagePickerListener {

		public void onSuccess(String filepath);

		public void onFailure();
	}

	public static interface OnCropperListener {

		public void onFinish(String filepath);

		public void onCancel();

		public void onFailure(RuntimeException exception);
	}
}
