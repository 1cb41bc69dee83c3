/*
 * Receives the x and y offsets of each step of a move animation.
 */
package com.sybero.views.zoomer;

public interface MoveAnimationListener {

	public void onMove(float dx, float dy);
	
}
