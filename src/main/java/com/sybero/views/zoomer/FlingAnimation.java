/*
 * Decays a fling step by step. Each update moves by velocity times the elapsed milliseconds
 * divided by 1000, then multiplies both velocities by factor. It keeps running only while both
 * velocity magnitudes exceed threshold. For example, 1000 px/s over 16 ms moves 16 px, after which
 * the velocity becomes 950. The listener gets every move, plus onComplete on the update that
 * returns false.
 */
package com.sybero.views.zoomer;

public class FlingAnimation implements Animation {
	private float velocityX;
	private float velocityY;
	private float factor = 0.95f;
	private float threshold = 10.0f;
	private FlingAnimationListener listener;

	@Override
	public boolean update(GestureImageView view, long deltaTime) {
		float time = deltaTime / 1000f;
		float dx = velocityX * time;
		float dy = velocityY * time;

		velocityX *= factor;
		velocityY *= factor;
		boolean result = Math.abs(velocityX) > threshold
				&& Math.abs(velocityY) > threshold;
		if (null != listener) {
			listener.onMove(dx, dy);
			if (!result) {
				listener.onComplete();
			}
		}
		return result;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}

}
