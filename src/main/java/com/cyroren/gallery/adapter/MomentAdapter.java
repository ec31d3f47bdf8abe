/*
 * A RecyclerView adapter for a moments timeline, built on HeaderFooterAdapter over MomentItem
 * entries. The view type picks the layout: 1002 for the first-month row, 1001 for later month
 * rows, and an album card for any other type. Types 101 to 106 fill album cards with
 * MomentContentHelper. getDataItemType makes row 0 always use the first-month layout. Each album
 * holder builds its picture layout once for its view type, so binding only fills in data and never
 * changes the layout.
 */
package com.cyroren.gallery.adapter;

import android.content.Context;
import android.media.ExifInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroren.gallery.R;
import com.cyroren.gallery.model.MomentItem;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.DisplayUtils;
import com.cyroren.gallery.widget.HeaderFooterAdapter;
import com.cyroren.gallery.widget.MonthView;
import com.cyroren.gallery.widget.moment.MomentContentHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

/**
 * 回忆多树形结构，封装了viewHolder的绑定和数据显示
 */
public class MomentAdapter extends HeaderFooterAdapter<MomentItem, RecyclerView.ViewHolder> {

    public static final int MAX_TYPE_TOP = Integer.MAX_VALUE;
    public static final int MAX_TYPE_SECOND = Integer.MAX_VALUE - 1;
    public static final int MAX_TYPE_THIRD = Integer.MAX_VALUE - 2;
    /**
     * Passed to MomentContentHelper.inflateContent when an album holder builds its picture layout.
     */
    private static final int DEFAULT_SPAN = 63;
    int lastPosition = 0;
    private Context context;

    public MomentAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        //view根据树位置来加载不同的视图
        RecyclerView.ViewHolder holder;
        // Any type other than 1002 and 1001 gets the album layout, so a new month-like type must
        // be added here and in onBindDataViewHolder together.
        if (viewType == 1002) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moment_first_month,
                    parent, false);
            holder = new MonthHolder(view, viewType);
        } else if (viewType == 1001) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moment_month,
                    parent, false);
            holder = new MonthHolder(view, viewType);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moment,
                    parent, false);
            holder = new AlbumHolder(view, viewType);
        }
        return holder;
    }

    @Override
    public void onBindDataViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int itemType = getDataItemType(position);
        MomentItem item = this.getItems().get(position);
        if (itemType == 1002) {
            MonthHolder viewHolder = (MonthHolder) holder;
            // The first-month row sets only the two labels and leaves monthView as the layout
            // defines it.
            viewHolder.labelOne.setText(item.timeOrDesc);
            viewHolder.labelTwo.setText(item.location);
        }
        if (itemType == 1001) {
            MonthHolder viewHolder = (MonthHolder) holder;
            // Later month rows force monthView visible and show the item's month.
            viewHolder.monthView.setVisibility(View.VISIBLE);
            viewHolder.monthView.setMonth(item.month);
            viewHolder.labelOne.setText(item.timeOrDesc);
            viewHolder.labelTwo.setText(item.location);
        }
        // 相册条目的类型范围
        if (itemType >= 101 && itemType <= 106) {
            AlbumHolder viewHolder = (AlbumHolder) holder;
            // The content layout was built for this view type in AlbumHolder, so bindPictures gets
            // the same type to fill matching slots.
            MomentContentHelper.bindPictures(context, viewHolder.contentLayout, item.album.getPics(),
                    getDataItemType(position));
            viewHolder.timeDescView.setText(item.timeOrDesc);
            viewHolder.picCountView.setText(item.album.getPics().size() + " 张");
            // Only type 106 shows the picture count, and that count is already set for every type
            // on the line above.
            if (itemType == 106) {
                viewHolder.picCountView.setVisibility(View.VISIBLE);
                viewHolder.picCountLayout.setVisibility(View.VISIBLE);
            }else {
                viewHolder.picCountView.setVisibility(View.GONE);
                viewHolder.picCountLayout.setVisibility(View.GONE);
            }

            viewHolder.contentLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(itemClickListener!=null){
                                // The listener captures the position given at bind time and not
                                // the holder's current adapter position.
                                itemClickListener.onItemClick(v,position);
                            }
                            MobclickAgent.onEvent(context, "open_album_from_moment");
                        }
                    }
            );
            viewHolder.pointView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Produces one EXIF Orientation value per picture, each followed by a comma, with "Na" for a
     * picture without a thumbnail path. An attribute that is missing adds "null" through string
     * concatenation.
     */
    private String buildOrientations(AlbumDto album) {
        String orientations = "";
        if (album.getPics() != null) {
            try {
                for (PicInfoDto p : album.getPics()) {
                    if (p.getThumbNailPath() == null || p.getThumbNailPath().length() == 0) {
                        orientations = orientations + "Na" + ",";
                        continue;
                    }
                    orientations = orientations
                            + new ExifInterface(p.getThumbNailPath()).getAttribute("Orientation")
                            + ",";
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return orientations;
    }

    @Override
    public void onFooterBound() {

    }

    @Override
    public int getDataItemType(int position) {
        // Keeps the first row on the first-month layout, matching onBindDataViewHolder.
        if (position == 0)
            return 1002;

        return this.getItems().get(position).itemType;
    }

    class TwoLabelHolder extends RecyclerView.ViewHolder {
        LinearLayout contentLayout;
        View lineView;
        TextView labelOne;

        TextView labelTwo;

        public TwoLabelHolder(View itemView, int viewType) {
            super(itemView);
            lineView = itemView.findViewById(R.id.v_line);
            labelOne = (TextView) itemView.findViewById(R.id.tv_label_one);
            labelTwo = (TextView) itemView.findViewById(R.id.tv_label_two);
        }
    }

    /**
     * Shared by both month layouts. In the first-month layout the slide_item view may be absent,
     * leaving monthView null, which is why only type 1001 binds it.
     */
    class MonthHolder extends RecyclerView.ViewHolder {
        LinearLayout contentLayout;
        View lineView;
        TextView labelOne;
        TextView labelTwo;
        MonthView monthView;

        public MonthHolder(View view, int viewType) {
            super(view);
            lineView = view.findViewById(R.id.v_line);
            labelOne = (TextView) view.findViewById(R.id.tv_label_one);
            labelTwo = (TextView) view.findViewById(R.id.tv_label_two);
            monthView = (MonthView) view.findViewById(R.id.slide_item);
        }
    }

    class AlbumHolder extends RecyclerView.ViewHolder {
        View lineView;
        LinearLayout contentLayout;
        ImageView pointView;
        TextView timeDescView;
        TextView picCountView;
        RelativeLayout picCountLayout;

        public AlbumHolder(View itemView, int viewType) {
            super(itemView);
            lineView = itemView.findViewById(R.id.v_line);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
            pointView = (ImageView) itemView.findViewById(R.id.slide_item_point);
            timeDescView = (TextView) itemView.findViewById(R.id.tv_time_desc);
            picCountView = (TextView) itemView.findViewById(R.id.tv_album_pic_cnt);

            // The height returned for the built picture content sets the timeline line, plus 50dp,
            // at a width of 1.5dp. Example: 300px of content at 3x density gives 300 + 150 =
            // 450px.
            int lineHeight = MomentContentHelper.inflateContent(context, contentLayout, viewType, DEFAULT_SPAN);
            lineHeight = lineHeight + DisplayUtils.dpToPx(context, 50.0f);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 1.5f), lineHeight);
            lineView.setLayoutParams(layoutParams);
            picCountLayout = (RelativeLayout) itemView.findViewById(R.id.rl_ablum_pic_cnt);
        }
    }
}
