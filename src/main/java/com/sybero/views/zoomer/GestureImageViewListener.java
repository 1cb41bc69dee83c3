/*
 * Callbacks reporting a GestureImageView's position, scale value and touch coordinates.
 */
package com.sybero.views.zoomer;

public interface GestureImageViewListener {

	public void onPosition(float x, float y);
	
	public void onScale(float scale);
	
	public void onTouch(float x, float y);
}
