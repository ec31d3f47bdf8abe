/*
 * Shows a list of albums, one full-width card per album whose height is two thirds of the screen
 * width. Each card shows the album's name, time text, address, picture count and its first picture
 * as the cover. Tapping a card opens that album's detail screen with code 2002. The three type
 * constants reserve the highest int values, while album rows take their type from each AlbumDto.
 */
package com.cyroren.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyroren.gallery.R;
import com.cyroren.gallery.activity.SecAlbumDetailActivity;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.DisplayUtils;
import com.cyroren.gallery.utils.GalleryUtils;
import com.cyroren.gallery.widget.HeaderFooterAdapter;

public class AlbumListAdapter extends HeaderFooterAdapter<AlbumDto, RecyclerView.ViewHolder> {

    /**
     * Reserved at the top of the int range; album rows take their type from AlbumDto.getType
     * instead.
     */
    public final static int TYPE_HEADER = Integer.MAX_VALUE;
    public final static int TYPE_FOOTER2 = Integer.MAX_VALUE -1;
    public final static int TYPE_PLACEHOLDER = Integer.MAX_VALUE -2;

    private boolean autoLoad = true;

    private int screenWidth = 0;
    private int itemWidth = 0;
    private int itemHeight = 0;

    private Context context;
    public AlbumListAdapter(Context ctx) {
        super(ctx);
        this.context = ctx;
        screenWidth = DisplayUtils.getScreenSize(ctx).x;
        itemWidth = screenWidth;
        // Example: a 1080 px wide screen gives 1080 x 720 cards.
        itemHeight = itemWidth * 2/3;
    }


    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sec_album, viewGroup,
                false);
        return new AlbumViewHolder(view, viewType);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder itemHolder, int position) {

        AlbumViewHolder holder = (AlbumViewHolder)itemHolder;
        // A null list or null entry returns without binding, so the recycled row keeps its
        // previous content.
        if (getItems() == null || getItems().get(position) == null) {
            return;
        } else {
            AlbumDto album = getItems().get(position);
            holder.bind(album);
        }
    }


    @Override
    public void onFooterBound() {
    }

    @Override
    public int getDataItemType(int position) {
        // Each data row reports its album's own type, yet onCreateDataViewHolder inflates the same
        // album card for every type.
        return getItems().get(position).getType();
    }



    class AlbumViewHolder extends RecyclerView.ViewHolder {
        public TextView albumNameView;
        public TextView dateView;
        public TextView locationView;
        public SimpleDraweeView picView;
        public TextView countView;
        public RelativeLayout rootLayout;
        public AlbumViewHolder(View view, int viewType) {
            super(view);
            albumNameView = (TextView)view.findViewById(R.id.tv_album_name);
            dateView = (TextView)view.findViewById(R.id.tv_album_date);
            locationView = (TextView)view.findViewById(R.id.tv_album_location);
            picView = (SimpleDraweeView)view.findViewById(R.id.iv_pic);
            rootLayout = (RelativeLayout)view.findViewById(R.id.root);
            countView = (TextView)view.findViewById(R.id.tv_count);

        }

        /**
         * The listener and layout params are replaced on every bind, so a recycled card always
         * opens the album it now shows.
         */
        public void bind(final AlbumDto album) {
            albumNameView.setText(album.getName());
            dateView.setText(album.getTime_str());
            locationView.setText(album.getAddress());
            countView.setText(album.getPics().size() + "张");

            // An empty album clears the controller a recycled picView may still hold.
            if (album!=null && album.getPics()!=null && album.getPics().size() != 0) {
                PicInfoDto picInfo = album.getPics().get(0);
                DraweeController controller = GalleryUtils.loadThumbnailPrefetch(picInfo, false, 600, this);
                picView.setController(controller);
            } else {
                picView.setController(null);
            }

            // Forces the card to itemWidth x itemHeight whatever size the inflated layout
            // declares.
            rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SecAlbumDetailActivity.start(context, album, 2002);
                }
            });

        }
    }
}
