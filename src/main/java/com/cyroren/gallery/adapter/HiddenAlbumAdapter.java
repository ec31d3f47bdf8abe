/*
 * Shows a list of album cards with a footer, one card per AlbumDto, through the
 * HeaderFooterAdapter base, which wraps the data rows with header and footer slots. Each card
 * shows the album name, start date and picture count, plus a nested grid of the album's pictures
 * driven by its own PicStripAdapter. The constructor fills the list with ten placeholder albums,
 * so cards appear before real data arrives. Tapping a card's recovery text passes that album's id,
 * with true, to the owning fragment through onSelectionChanged.
 */
package com.cyroren.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroren.gallery.R;
import com.cyroren.gallery.fragment.HidenAlbumFragment;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.widget.DateView;
import com.cyroren.gallery.widget.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐藏空间的列表适配器
 */
public class HiddenAlbumAdapter extends HeaderFooterAdapter {

    public static final int ID_ZERO = 0;
    public static final int ID_MAX = Integer.MAX_VALUE;
    public static final int ID_MAX_MINUS_ONE = Integer.MAX_VALUE - 1;
    public static final int ID_MAX_MINUS_TWO = Integer.MAX_VALUE - 2;

    private final Context context;
    private int count = 0;
    private HidenAlbumFragment fragment;

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return createAlbumViewHolder(parent, viewType);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAlbum((AlbumViewHolder) holder, position);
    }

    /**
     * The fragment is kept so that the recovery click listeners built in bindAlbum can call back
     * into it.
     */
    public HiddenAlbumAdapter(Context context, HidenAlbumFragment fragment) {
        super(context);
        this.context = context;
        this.fragment = fragment;

        // 先填充10个空相册占位
        List<AlbumDto> items = new ArrayList<AlbumDto>(10);
        // The same empty AlbumDto instance fills all ten placeholder slots, so a change made to
        // one placeholder shows in all of them.
        AlbumDto ad = new AlbumDto();
        for(int i = 0; i < 10; i ++) {
            items.add(ad);
        }
        setItems(items);
        // Runs after setItems, so the footer view is in place from the first layout.
        addFooter();
    }

    /**
     * footer
     */
    private void addFooter() {
        setFooterView(LayoutInflater.from(context).inflate(R.layout.footer_hiden_album, null));
    }

    @Override
    public void onFooterBound() {

    }

    public AlbumViewHolder createAlbumViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hiden_album, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public int getDataItemType(int dataItemPosition) {
        // Every data row uses view type 0, so all album cards share one holder pool and one
        // layout.
        return 0;
    }

    public void bindAlbum(AlbumViewHolder holder, final int position) {
        // The cast assumes the base list holds only AlbumDto objects, which holds for the
        // placeholders set in the constructor.
        AlbumDto album = (AlbumDto) getItems().get(position);
        if (album != null) {
            holder.nameText.setText(album.getName());
            holder.dateView.setDate(album.getStart_time());
            // The count is shown as the number followed by the suffix "张", so a count of 12 reads
            // "12张".
            holder.countText.setText(album.getPic_cnt() + "张");
        }
        // A new PicStripAdapter is made on every bind, so a recycled card never keeps the grid of
        // the album it showed before.
        PicStripAdapter adapter = new PicStripAdapter(context);
        adapter.setAlbum(album);
        holder.picGrid.setAdapter(adapter);

        // The listener keeps the position from bind time and reads the list again when clicked, so
        // it reports whatever album sits at that index at that moment.
        holder.recoveryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItems().get(position) != null) {
                    fragment.onSelectionChanged(((AlbumDto) getItems().get(position)).getAlbumId(), true);
                }
            }
        });

    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        public final ImageView lockIcon;
        public final DateView dateView;
        public final TextView nameText;
        public final GridView picGrid;
        public final TextView countText;
        public final TextView recoveryText;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            lockIcon = (ImageView) itemView.findViewById(R.id.iv_corner_lock);
            dateView = (DateView) itemView.findViewById(R.id.dv_date);
            nameText = (TextView) itemView.findViewById(R.id.tv_album_name);
            picGrid = (GridView) itemView.findViewById(R.id.gv_pics);
            countText = (TextView) itemView.findViewById(R.id.tv_pic_cnt);
            recoveryText = (TextView) itemView.findViewById(R.id.tv_recovery);
        }
    }
}
