/*
 * Receives each zoom step through onZoom with dz, x and y, followed by a final onComplete call.
 */
package com.sybero.views.zoomer;

public interface ZoomAnimationListener {

	public void onZoom(float dz, float x, float y);

	public void onComplete();
}
