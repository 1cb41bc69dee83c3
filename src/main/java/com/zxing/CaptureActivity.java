/*
 * Full-screen camera preview that tries each preview frame with a ZXing reader until one decodes.
 * onCreate opens the camera and registers for frames and surface events, and surfaceCreated starts
 * the preview. The first decoded frame releases the camera and reports its text to the static
 * listener. If the camera cannot be opened, the listener gets ERROR_CAMERA instead. The activity
 * does not finish itself in either case, so the listener decides what happens next.
 */
package com.zxing;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.sybero.utils.Log;

/**
 * 扫码页面：打开相机，解析预览帧中的二维码，结果交给captureListener；返回键离开时没有结果
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = CaptureActivity.class.getSimpleName();

	/**
	 * 相机无法打开
	 */
	public static final int ERROR_CAMERA = 1;

	/**
	 * Static, so it must be set before the activity starts, and every instance shares it.
	 */
	public static CaptureListener captureListener;

	private Camera camera;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView surfaceView = new SurfaceView(this);
		setContentView(surfaceView);
		try {
			camera = Camera.open();
			if (camera == null) {
				// Camera.open returns null when there is no back-facing camera, and this sends
				// that case down the same failure path as an open error.
				throw new RuntimeException("没有可用的相机");
			}
			camera.setPreviewCallback(this);
			surfaceView.getHolder().addCallback(this);
		} catch (RuntimeException e) {
			Log.e(TAG, e.getMessage(), e);
			releaseCamera();
			if (captureListener != null) {
				captureListener.onCaptureFailure(this, ERROR_CAMERA, e);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Only the luminance plane is used: the whole frame is the crop area and it is not
		// mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// The camera is released before the listener runs, so no more frames arrive after a
			// result.
			releaseCamera();
			if (captureListener != null) {
				captureListener.onCaptureSuccess(this, result.getText());
			}
		} catch (Exception e) {
			// 此帧中没有二维码，等待下一帧
		} finally {
			// reset clears the reader's state after every attempt, whether or not a code was
			// found.
			reader.reset();
		}
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
