/*
 * Backs a RecyclerView of photo thumbnails with a list of PicInfoDto and applies the drag moves
 * and dismissals reported through ItemSelectListener directly to that list. onCreateViewHolder
 * inflates a PhotoViewHolder for each row, and onBindViewHolder gives it a thumbnail controller
 * for the photo at that position. onItemMoved and onItemDismissed change the list before notifying
 * the RecyclerView, so the item count and positions stay in step. The holders implement
 * LifecycleCallback, so a drag callback can grey a row while it is picked up and clear it
 * afterwards.
 */
package com.cyroren.gallery.preview.view;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyroren.gallery.R;
import com.cyroren.gallery.preview.PhotoGalaryActivity;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.GalleryUtils;

import java.util.Collections;
import java.util.List;

/**
 * 相册浏览界面适配器
 */
public class PhotoPreviewAdapter extends RecyclerView.Adapter
        implements ItemSelectListener{

    private final OnStartDragListener dragStartListener;

    /**
     * The caller's own list object, kept by reference. Moves and removals made here change it for
     * the caller, and getPhotos returns it as well.
     */
    private List<PicInfoDto> photos;

    PhotoGalaryActivity activity;

    // 绑定列表项
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PhotoViewHolder instances,
        // through inflateItemView.
        bindPhotoView((PhotoViewHolder) holder, position);
    }

    // 创建列表项
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }

    public List<PicInfoDto> getPhotos() {
        return photos;
    }

    /**
     * 构造函数
     * @param activity
     * @param dragStartListener
     * @param photos
     */
    public PhotoPreviewAdapter(PhotoGalaryActivity activity,OnStartDragListener dragStartListener,
                               List<PicInfoDto> photos){
        this.activity=activity;
        this.dragStartListener=dragStartListener;
        this.photos=photos;
    }

    /**
     * 初始化ImageView
     *
     * @param parent ViewGroup
     * @return PhotoViewHolder
     */
    public PhotoViewHolder inflateItemView(ViewGroup parent,int viewType) {
        // attachToRoot is false, so the row takes its layout params from the parent without being
        // added to it. The RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);

        return new PhotoViewHolder(view);
    }

    public void bindPhotoView(final PhotoViewHolder holder,int position){
        // Each bind replaces the controller, so a recycled holder shows this position's photo
        // instead of the one it showed before.
        holder.photoView.setController(GalleryUtils.loadThumbnailPrefetch(photos.get(position),true,200,holder));
        holder.photoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so it still reaches the item view
                // and the RecyclerView, where a long press can start a drag.
                return false;
            }
        }
        );
    }

    @Override
    public void onItemDismissed(int position) {
        // The entry is removed before notifyItemRemoved is called, so getItemCount already reports
        // the smaller size.
        photos.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMoved(int fromPosition, int toPosition) {
        // The list is changed before notifyItemMoved, so a rebind reads the new order. For
        // example, swapping 1 and 3 in [a,b,c,d] gives [a,d,c,b]. The method always reports the
        // move as accepted.
        Collections.swap(photos, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder implements LifecycleCallback{
        public final SimpleDraweeView photoView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (SimpleDraweeView) itemView.findViewById(R.id.photo_item_image);
        }

        @Override
        public void onHidden() {
           // A light grey background marks the row that a drag has picked up. onShown sets it back
           // to transparent.
           itemView.setBackgroundColor(Color.LTGRAY);

        }

        @Override
        public void onShown() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

    }


}
