/*
 * Callback interface receiving a PagedDragDropGrid and an int page index.
 */
package com.sybero.views.draggable;

public interface OnPageChangedListener {
    void onPageChanged(PagedDragDropGrid grid, int page);
}
