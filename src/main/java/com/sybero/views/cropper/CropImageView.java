/*
 * Image view that keeps its own reference to the shown bitmap and a crop rectangle in that
 * bitmap's pixel coordinates. Setting a bitmap, rotating it or switching the square mode resets
 * the rectangle. Dragging moves the rectangle without resizing it, clamped to the bitmap bounds.
 * onDraw maps the rectangle through the image matrix to screen coordinates, and getCroppedImage
 * cuts the same rectangle from the kept bitmap.
 */
package com.sybero.views.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 显示图片及可拖动的剪切框，剪切框以图片自身的像素为单位
 */
public class CropImageView extends ImageView {

	private Bitmap bitmap;
	private boolean fixedAspectRatio = false;
	private final RectF cropRect = new RectF();
	private final Paint framePaint = new Paint();
	private float lastX;
	private float lastY;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(3);
	}

	/**
	 * 固定宽高比时剪切框为正方形
	 */
	public void setFixedAspectRatio(boolean fixedAspectRatio) {
		this.fixedAspectRatio = fixedAspectRatio;
		resetCropRect();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		super.setImageBitmap(bm);
		resetCropRect();
	}

	public void rotateImage(int degrees) {
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			// Rotation goes through setImageBitmap, so the rotated copy replaces the kept bitmap
			// and the crop rectangle is reset.
			setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
		}
	}

	/**
	 * 剪切框内的图片
	 */
	public Bitmap getCroppedImage() {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createBitmap(bitmap, Math.round(cropRect.left), Math.round(cropRect.top),
				Math.round(cropRect.width()), Math.round(cropRect.height()));
	}

	private void resetCropRect() {
		if (bitmap == null) {
			cropRect.setEmpty();
		} else if (fixedAspectRatio) {
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// Integer division centres the square. For a 500x300 bitmap the side is 300, so the
			// square runs from (100, 0) to (400, 300).
			float left = (bitmap.getWidth() - side) / 2;
			float top = (bitmap.getHeight() - side) / 2;
			cropRect.set(left, top, left + side, top + side);
		} else {
			cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float[] values = new float[9];
			getImageMatrix().getValues(values);
			// The image matrix's x scale converts finger movement from view pixels to bitmap
			// pixels. At a display scale of 2, a 40-pixel drag moves the rectangle 20 bitmap
			// pixels.
			float scale = values[Matrix.MSCALE_X] > 0 ? values[Matrix.MSCALE_X] : 1;
			float dx = (event.getX() - lastX) / scale;
			float dy = (event.getY() - lastY) / scale;
			// Clamping stops the rectangle at each bitmap edge, which keeps getCroppedImage within
			// the bitmap.
			dx = Math.max(-cropRect.left, Math.min(dx, bitmap.getWidth() - cropRect.right));
			dy = Math.max(-cropRect.top, Math.min(dy, bitmap.getHeight() - cropRect.bottom));
			cropRect.offset(dx, dy);
			invalidate();
		}
		// The position is recorded for every action, so a down event sets the starting point of
		// the next move.
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			RectF frame = new RectF();
			getImageMatrix().mapRect(frame, cropRect);
			// Padding is added because the image matrix maps into the content area, not the whole
			// view.
			frame.offset(getPaddingLeft(), getPaddingTop());
			canvas.drawRect(frame, framePaint);
		}
	}
}
