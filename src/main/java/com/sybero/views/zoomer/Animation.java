/*
 * One step of a GestureImageView animation. FlingAnimation returns false from update once it has
 * finished.
 */
package com.sybero.views.zoomer;

public interface Animation {

	public boolean update(GestureImageView view, long currentTime);
}
