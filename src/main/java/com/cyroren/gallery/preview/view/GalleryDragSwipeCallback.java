package com.cyroren.gallery.preview.view;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 照片拖拉滑动的回调
 */
public class GalleryDragSwipeCallback extends android.support.v7.widget.a.a_2.a_3{

    public static final float FULL_ALPHA = 1.0f;
    private final ItemSelectListener itemAdapter;

    public GalleryDragSwipeCallback(ItemSelectListener itemSelectListener)
    {
        this.itemAdapter = itemSelectListener;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public boolean c() {
        return false;
    }

    // 方向标志位: 1上 2下 4左 8右 16起始 32结束
    @Override
    public int a(RecyclerView recyclerView, RecyclerView.u_2 viewHolder) {
        // Flags follow the bit table above: 15 is 1|2|4|8, all four directions; 48 is 16|32 and 3
        // is 1|2. The two linear branches swap which argument gets which set.
        if(recyclerView.f() instanceof GridLayoutManager)
        {
            return b(15, 0);
        } else {
            if (((LinearLayoutManager) recyclerView.f()).j() == 0) {
                return b(48, 3);
            } else if (((LinearLayoutManager) recyclerView.f()).j() == 1) {
                return b(3, 48);
            }
        }
        return -1;
    }

    // 拖动换位
    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.u_2 viewHolder, RecyclerView.u_2 target) {
        // Holders whose i() values differ are refused, and the adapter list stays unchanged.
        if (viewHolder.i() != target.i()) {
            return false;
        }

        // Notify the adapter of the move
        itemAdapter.onItemTouched(viewHolder.f(), target.f());
        return true;
    }

    @Override
    public void a(RecyclerView.u_2 viewHolder, int i) {
        // Notify the adapter of the dismissal
        itemAdapter.onItemSelected(viewHolder.f());
    }

    @Override
    public void a(Canvas c, RecyclerView recyclerView, RecyclerView.u_2 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // 1 为滑动状态
        if(actionState == 1) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = FULL_ALPHA - Math.abs(dX) / (float) (viewHolder.a.getWidth());
            // Alpha falls linearly with distance: for width 400 and dX -100 it is 1 - 100/400 =
            // 0.75. It reaches 0 when |dX| equals the width.
            viewHolder.a.setAlpha(alpha);
            viewHolder.a.setTranslationX(dX);
        } else {
            super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    // 状态变更
    @Override
    public void b(RecyclerView.u_2 viewHolder, int actionState) {
        // We only want the active item to change
        if (actionState != 0) {
            // Only holders implementing LifecycleCallback get the hidden styling; any other holder
            // goes straight to super.
            if (viewHolder instanceof LifecycleCallback) {
                LifecycleCallback callback = (LifecycleCallback) viewHolder;
                callback.onHidden();
            }
        }
        super.b(viewHolder, actionState);
    }


    // 结束
    @Override
    public void c(RecyclerView recyclerView, RecyclerView.u_2 viewHolder) {
        super.c(recyclerView, viewHolder);

        // restore view
        viewHolder.a.setAlpha(FULL_ALPHA);

        // Alpha is reset for every holder because swiping changes it. onShown undoes what onHidden
        // did in b().
        if (viewHolder instanceof LifecycleCallback) {
            LifecycleCallback callback = (LifecycleCallback) viewHolder;
            callback.onShown();
        }
    }
}
