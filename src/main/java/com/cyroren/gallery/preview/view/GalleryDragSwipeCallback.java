package com.cyroren.gallery.preview.view;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 照片拖拉滑动的回调
 */
public class GalleryDragSwipeCallback extends ItemTouchHelper.Callback{

    public static final float FULL_ALPHA = 1.0f;
    private final ItemSelectListener itemAdapter;

    public GalleryDragSwipeCallback(ItemSelectListener itemSelectListener)
    {
        this.itemAdapter = itemSelectListener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    // 方向标志位: 1上 2下 4左 8右 16起始 32结束
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Flags follow the bit table above: 15 is 1|2|4|8, all four directions; 48 is 16|32 and 3
        // is 1|2. The two linear branches swap which argument gets which set.
        if(recyclerView.getLayoutManager() instanceof GridLayoutManager)
        {
            return makeMovementFlags(15, 0);
        } else {
            if (((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                return makeMovementFlags(48, 3);
            } else if (((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation() == LinearLayoutManager.VERTICAL) {
                return makeMovementFlags(3, 48);
            }
        }
        return -1;
    }

    // 拖动换位
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Holders whose view types differ are refused, and the adapter list stays unchanged.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Notify the adapter of the move
        itemAdapter.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Notify the adapter of the dismissal
        itemAdapter.onItemDismissed(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // 1 为滑动状态
        if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = FULL_ALPHA - Math.abs(dX) / (float) (viewHolder.itemView.getWidth());
            // Alpha falls linearly with distance: for width 400 and dX -100 it is 1 - 100/400 =
            // 0.75. It reaches 0 when |dX| equals the width.
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    // 状态变更
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item to change
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Only holders implementing LifecycleCallback get the hidden styling; any other holder
            // goes straight to super.
            if (viewHolder instanceof LifecycleCallback) {
                LifecycleCallback callback = (LifecycleCallback) viewHolder;
                callback.onHidden();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }


    // 结束
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // restore view
        viewHolder.itemView.setAlpha(FULL_ALPHA);

        // Alpha is reset for every holder because swiping changes it. onShown undoes what onHidden
        // did in onSelectedChanged.
        if (viewHolder instanceof LifecycleCallback) {
            LifecycleCallback callback = (LifecycleCallback) viewHolder;
            callback.onShown();
        }
    }
}
