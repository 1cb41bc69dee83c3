/*
 * Encodes text into a QR bit matrix of the requested size and paints each module as a black or
 * white ARGB pixel. Any exception from encoding is logged and gives null.
 */
package com.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sybero.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRCodeHelper {

	private static final String TAG = QRCodeHelper.class.getSimpleName();

	/**
	 * 生成指定大小与字符集的二维码图片，失败时返回null
	 */
	public static Bitmap createQRCode(String content, int width, int height, String charset) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, charset);
			// 高容错，居中合并logo后仍可识别
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			// Pixels are laid out row by row, so index y * width + x matches the order
			// Bitmap.createBitmap expects; matrix.get takes x first.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
	}
}
