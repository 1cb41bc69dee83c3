/*
 * Data contract for a paged drag-and-drop grid. It supplies page, column and row counts, and items
 * and Views addressed by page and in-page position. It also takes callbacks for swapping items,
 * moving them between pages and deleting them.
 */
package com.sybero.views.draggable;

import android.view.View;

public interface PagedDragDropGridAdapter {
    int AUTOMATIC = -1;
    int TOP = 1;
    int BOTTOM = 2;

    int pageCount();

    int columnCount();

    int rowCount();

    int itemCountInPage(int page);

    View view(int page, int positionInPage);

    void swapItems(int page, int fromPosition, int toPosition);

    void moveItemToPreviousPage(int page, int position);

    void moveItemToNextPage(int page, int position);

    int deleteDropZoneLocation();

    boolean showRemoveDropZone();

    void deleteItem(int page, int inPageLocation);

    void printLayout();
}
