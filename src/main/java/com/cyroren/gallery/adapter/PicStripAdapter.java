/*
 * Backs the small grid of picture previews inside each hidden-album card, with one cell per
 * picture in the album given to setAlbum. Its count is the size of the album's pic list, or zero
 * when the album or its list is null. The constructor works out a square cell size for three
 * columns from the screen width.
 */
package com.cyroren.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.utils.DisplayUtils;

/**
 * 隐藏相册图片预览集合
 */
public class PicStripAdapter extends BaseAdapter {
    private AlbumDto album;
    private Context context;

    private int itemWidth = 0;
    private int itemSpacing = 0;
    private int gridSpacing = 0;
    private int paddingH = 0;
    private int columns = 3;
    private int cellSize = 0;

    private LayoutInflater inflater;

    public PicStripAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The usable width is the screen width minus 60dp.
        itemWidth = DisplayUtils.getScreenSize(context).x - DisplayUtils.dpToPx(context, 60.0F);
        gridSpacing = DisplayUtils.dpToPx(context, 4.0F);
        paddingH = DisplayUtils.dpToPx(context, 4.0F);
        // Two gaps and the left and right padding are taken out, and the rest is split over three
        // columns. For example, with an itemWidth of 900, a spacing of 12 and a padding of 12,
        // cellSize is (900 - 24 - 24) / 3 = 284.
        cellSize = (itemWidth - (columns - 1) * gridSpacing - paddingH * 2) / columns;
    }

    public void setAlbum(AlbumDto album) {
        // The count is read each time the grid asks for it, so the album should be set before the
        // adapter is attached, as bindAlbum in the album list adapter does.
        this.album = album;
    }

    @Override
    public int getCount() {
        return (album != null && album.getPics() != null) ? album.getPics().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    class StripViewHolder {
        SimpleDraweeView image;
    }
}
