package com.cyroren.gallery.preview.view;

/**
 * What the drag callback tells the photo strip's adapter.
 */
public interface ItemSelectListener {
    /**
     * The item at position was swiped away.
     */
    void onItemDismissed(int position);

    /**
     * The item at fromPosition was dragged onto toPosition.
     */
    boolean onItemMoved(int fromPosition, int toPosition);
}
