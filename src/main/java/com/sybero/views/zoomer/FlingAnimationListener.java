/*
 * Receives each fling step's offset through onMove, and onComplete on the step that ends the
 * fling.
 */
package com.sybero.views.zoomer;

public interface FlingAnimationListener {

	public void onMove(float dx, float dy);

	public void onComplete();
}
