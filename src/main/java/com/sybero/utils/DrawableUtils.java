/*
 * Bitmap helpers for loading a scaled image, resizing it, putting a logo on a QR code, and writing
 * PNG output to a file or to base64 text. Loading first reads only the bounds, picks a
 * power-of-two sample size, decodes, and then scales exactly, so a large file is never decoded at
 * full size. The two output methods log a failure and return null instead of throwing.
 */
package com.sybero.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具
 */
public class DrawableUtils {

	private static final String TAG = DrawableUtils.class.getSimpleName();

	/**
	 * 读取图片文件，按比例缩小到不超过maxWidth x maxHeight，读取失败时返回null
	 */
	public static Bitmap getBitmapWithPath(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while halving once more would still reach the limit. For a 4000x3000
		// file with 1000x1000 limits, 4000/2 and 4000/4 both reach 1000 but 4000/8 does not, so
		// the sample is 4 and the decode is 1000x750.
		while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// scale is capped at 1, so a small image is never enlarged. Math.max(1, ...) keeps each
		// side at least one pixel.
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		return bitmap;
	}

	/**
	 * 按比例缩放图片，使其长边为size
	 */
	public static Bitmap resetImageSize(Bitmap bitmap, int size) {
		// Both sides use the same factor, so an 800x600 bitmap with size 200 gets 0.25 and becomes
		// 200x150. Unlike the loader, this can also enlarge.
		float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/**
	 * 把logo缩放到qr宽度的ratio倍，居中画在qr上
	 */
	public static Bitmap merge(Bitmap qr, Bitmap logo, float ratio) {
		if (logo == null) {
			return qr;
		}
		// The copy is mutable ARGB so the canvas can draw on it, and the passed QR bitmap is left
		// unchanged.
		Bitmap result = qr.copy(Bitmap.Config.ARGB_8888, true);
		int logoWidth = Math.max(1, (int) (qr.getWidth() * ratio));
		// The logo's height keeps its aspect ratio. On a 300x300 QR with ratio 0.2, a 100x50 logo
		// becomes 60x30 and is drawn at (120, 135).
		int logoHeight = Math.max(1, logoWidth * logo.getHeight() / logo.getWidth());
		Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, logoWidth, logoHeight, true);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(scaledLogo, (qr.getWidth() - logoWidth) / 2f, (qr.getHeight() - logoHeight) / 2f, null);
		return result;
	}

	/**
	 * 以PNG格式写入文件，返回文件路径，失败时返回null
	 */
	public static String outputPNGImage(Bitmap bitmap, File file) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * PNG图片的base64文本，失败时返回null
	 */
	public static String bitmap2Base64(Bitmap bitmap) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
	}
}
