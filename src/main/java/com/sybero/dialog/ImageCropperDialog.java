/*
 * Shows a bitmap in a crop view inside a themed dialog and reports the user's choice through
 * ImageCropperListener. The constructor stores the bitmap, aspect flag and listener, then init
 * loads the layout, passes the bitmap and flag to the crop view and routes all three buttons to
 * onClick. OK hands the cropped bitmap to onFinish, cancel and the back key call onCancel, and
 * rotate turns the image without closing. Every dismiss clears the crop view's bitmap.
 */
package com.sybero.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.sybero.views.cropper.CropImageView;
import com.aldemex.plaza.R;

public class ImageCropperDialog extends Dialog implements View.OnClickListener {
	/**
	 * Degrees turned per rotate press; four presses bring the image back to where it started.
	 */
	private static final int ROTATE_BASE_VAL = 90;

	private static final String TAG = ImageCropperDialog.class.getSimpleName();

	private Bitmap bitmap = null;

	private CropImageView cropImageView = null;

	private ImageButton okBtn = null;

	private ImageButton cancelBtn = null;

	private ImageCropperListener imageCropperListener = null;

	private ImageButton rotateBtn = null;

	private boolean fixedAspectRatio = false;

	private Handler handler = new Handler();

	private Context context = null;

	public ImageCropperDialog(Context context, Bitmap bitmap,
			boolean fixedAspectRatio, ImageCropperListener imageCropperListener) {
		super(context, R.style.ImageCropperDialog);

		this.context = context;

		this.bitmap = bitmap;

		this.fixedAspectRatio = fixedAspectRatio;

		this.imageCropperListener = imageCropperListener;

		// Runs last because init reads the bitmap and aspect flag stored just above.
		init();
	}

	private void init() {
		setContentView(R.layout.express_dialog_cropper);

		cropImageView = (CropImageView) findViewById(R.id.image_cropper_view);

		okBtn = (ImageButton) findViewById(R.id.image_cropper_ok_btn);

		cancelBtn = (ImageButton) findViewById(R.id.image_cropper_cancel_btn);

		rotateBtn = (ImageButton) findViewById(R.id.image_cropper_r90_btn);

		cropImageView.setFixedAspectRatio(fixedAspectRatio);

		cropImageView.setImageBitmap(bitmap);

		okBtn.setOnClickListener(this);

		cancelBtn.setOnClickListener(this);

		rotateBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_cropper_cancel_btn:
			// Dismiss is delayed 100 ms, so the listener call below runs while the dialog is still
			// shown.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			}, 100);

			if (imageCropperListener != null) {
				imageCropperListener.onCancel();
			}
			break;
		case R.id.image_cropper_ok_btn:
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			}, 100);

			// Taken now, before the delayed dismiss clears the crop view's bitmap.
			Bitmap btmp = cropImageView.getCroppedImage();

			if (imageCropperListener != null) {
				imageCropperListener.onFinish(btmp);
			}

			break;
		case R.id.image_cropper_r90_btn:
			cropImageView.rotateImage(ROTATE_BASE_VAL);
			break;
		}
	}

	@Override
	public void dismiss() {
		if (cropImageView != null) {
			cropImageView.setImageBitmap(null);
		}

		super.dismiss();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Back calls onCancel, closes at once and consumes the key; any other key returns false
	 * without reaching super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (imageCropperListener != null) {
				imageCropperListener.onCancel();
			}

			dismiss();
			result = true;
		}

		return result;
	}

	public interface ImageCropperListener {
		public void onFinish(Bitmap btmp);

		public void onCancel();
	}
}
