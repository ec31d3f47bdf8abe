package com.cyroren.gallery.preview.view;

import android.support.v7.widget.RecyclerView;

/**
 * 开始拖拽接口
 */
public interface OnStartDragListener {
    /**
     * 开始拖拽
     *
     * @param viewHolder ViewHolder
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
