/*
 * Backs a list view of past shares. Each row shows the share image, a title based on the share
 * time, a date and channel line, the like count, up to five ranking avatars and a button to share
 * again. getCount and getView read shareList.data.content directly, so setShareList has to supply
 * a list with that path non-null before the view queries the adapter. getView reuses rows through
 * a ViewHolderShare tag and resets listeners on every call.
 */
package com.cyroren.gallery.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cyroren.gallery.R;
import com.cyroren.gallery.activity.BaseActivity;
import com.cyroren.gallery.activity.VideoPlayerActivity;
import com.cyroren.gallery.app.AppConfig;
import com.cyroren.gallery.model.ShareList;
import com.cyroren.gallery.remote.ShareHelper;
import com.cyroren.gallery.utils.DisplayUtils;
import com.cyroren.gallery.widget.BaseDate;
import com.cyroren.gallery.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

/**
 * 分享列表的适配器
 */
public class ShareAdapter extends BaseAdapter {
    /**
     * Source of all rows; every accessor dereferences shareList.data.content without checks.
     */
    private ShareList shareList;

    /**
     * View type constants; getItemViewType only ever returns TYPE_SHARE.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_SHARE = 101;
    public static final int TYPE_ALT = 102;

    private int screenWidth = 0;
    private int itemWidth = 0;
    private int spacing = 0;
    private int marginDp = 16;

    private BaseActivity activity;

    public ShareAdapter(BaseActivity activity) {
        this.activity = activity;
        screenWidth = DisplayUtils.getScreenSize(activity).x;
        // Images are the screen width less 16 dp and half as tall, so a 1080 px screen at density
        // 3 gives 1032 x 516.
        itemWidth = screenWidth - DisplayUtils.dpToPx(activity, marginDp);
        spacing = DisplayUtils.dpToPx(activity, 4);
    }


    @Override
    public int getCount() {
        return shareList.data.content.size();
    }

    public void setShareList(ShareList shareList) {
        // Only replaces the reference; the list view picks up the new data after a notify call.
        this.shareList = shareList;
    }

    @Override
    public final int getItemViewType(int position) {
        return TYPE_SHARE;
    }

    public ShareList.Data.Content getContent(int position) {
        return shareList.data.content.get(position);
    }

    @Override
    public Object getItem(int position) {
        return this.getContent(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolderShare holder;

        final ShareList.Data.Content content  = shareList.data.content.get(position);
        // A new row is inflated once and its views are cached in a holder stored as the view tag;
        // a recycled row reads that holder back.
        if (convertView == null) {
            holder = new ViewHolderShare();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, parent, false);
            holder.rankLayout = (LinearLayout) convertView.findViewById(R.id.ll_rank);
            holder.picView = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
            holder.picView.setLayoutParams(new RelativeLayout.LayoutParams(
                    itemWidth,
                    itemWidth / 2)
            );
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.likedText = (TextView) convertView.findViewById(R.id.tv_red_heart_cnt);
            holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.circleList = (LinearLayout) convertView.findViewById(R.id.circle_list);
            holder.shareButton = (ImageView) convertView.findViewById(R.id.share_action);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderShare) convertView.getTag();
        }

        if (!TextUtils.isEmpty(content.puzzle_img)) {
            // The Fresco request decodes at most 500 x 500 into the small-image cache, with EXIF
            // rotation; it is issued only when a puzzle image URL exists.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(content.puzzle_img))
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .setResizeOptions(new ResizeOptions(500, 500))
                    .setAutoRotateEnabled(true) //If set to true, will try to decode EXIF data and rotate the image according to the orientation if needed.
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .build();

            holder.picView.setController(controller);
        }

        // share_type 1 has no tap action on the image; the listener is cleared because the row may
        // be recycled from a type 3 row.
        if (content.share_type == 1) {
            holder.picView.setOnClickListener(null);
        }
        // share_type 3 plays the shared link when the image itself is tapped.
        if (content.share_type == 3) {
            holder.picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (content == null || TextUtils.isEmpty(content.share_url)) {
                        return;
                    }
                    // The title is empty unless share_title is set, in which case it comes from
                    // the share time: add_time is in seconds, and multiplying by 1000L converts it
                    // to milliseconds in long arithmetic before AppConfig.yearTitle is removed.
                    String title = TextUtils.isEmpty(content.share_title) ? "" : new BaseDate().getFormatDate(content.add_time * 1000L).replace(AppConfig.yearTitle, "") + "分享的拼图游戏";
                    VideoPlayerActivity.start(activity, content.share_url, title);
                }
            });
        }
        // Type 2 shows the play icon and moves the tap target from the image to it; every other
        // type hides the icon but keeps its space.
        if (content.share_type == 2) {
            convertView.findViewById(R.id.iv_play).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (content == null || TextUtils.isEmpty(content.share_url)) {
                        return;
                    }
                    String title = TextUtils.isEmpty(content.share_title) ? "" : new BaseDate().getFormatDate(content.add_time * 1000L).replace(AppConfig.yearTitle, "") + "分享的拼图游戏";
                    VideoPlayerActivity.start(activity, content.share_url, title);
                }
            });
            holder.picView.setOnClickListener(null);
        }else {
            convertView.findViewById(R.id.iv_play).setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(content.share_title)) {
            // The displayed title is rebuilt from the share time rather than taken from
            // share_title.
            String title = new BaseDate().getFormatDate(content.add_time * 1000L).replace(AppConfig.yearTitle, "") + "分享的拼图游戏";
            holder.titleText.setText(title);
        }


        Date d = new Date(content.add_time * 1000L);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        String channelName = ShareHelper.getShareChannelName(content.share_channel, activity);
        if (d != null && !TextUtils.isEmpty(channelName)) {
            // Calendar.MONTH is zero-based, hence the + 1; the line is written only when the
            // channel resolves to a name.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            holder.descText.setText(String.format(activity.getString(R.string.share_desc),
                    month,
                    day,
                    channelName));
        }
        // The like count is shown only when it is zero or more.
        if (content.liked_num >= 0) {
            holder.likedText.setText(String.valueOf(content.liked_num));
        }

        if(content.puzzle_rank!=null && content.puzzle_rank.size()>0) {
            holder.rankLayout.setVisibility(View.VISIBLE);
            // Old avatars are removed first because the row may be recycled.
            holder.circleList.removeAllViews();
            int index = 0;
            for (String avatarUrl : content.puzzle_rank) {
                if (!TextUtils.isEmpty(avatarUrl) && avatarUrl.startsWith("http://") ) {
                    CircleImageView circleImageView = new CircleImageView(activity);
                    circleImageView.setImageUrl(avatarUrl);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            (int) activity.getResources().getDimension(R.dimen.rank_head_size),
                            (int) activity.getResources().getDimension(R.dimen.rank_head_size));
                    // These margins are raw pixels, not dp.
                    params.setMargins(10, 0, 10, 0);
                    circleImageView.setLayoutParams(params);
                    holder.circleList.addView(circleImageView);
                    // index is checked before it is incremented, so avatars are added at index 0
                    // to 4 and the loop stops after the fifth.
                    if(index >= 4) break;
                    index ++;
                }
            }
        }else {
            holder.rankLayout.setVisibility(View.GONE);
        }

        // Sharing again hands the stored link, title, image and description to the activity's
        // share dialog.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "share_again");
                if( activity instanceof  BaseActivity){
                    activity.showShareDialogWithLink(content.share_url, content.share_title, content.puzzle_img, content.share_desc);
                }
            }
        });

        return convertView;
    }

    class ViewHolderShare {
        SimpleDraweeView picView;
        TextView titleText;
        TextView descText;
        TextView likedText;
        LinearLayout circleList;
        ImageView shareButton;
        LinearLayout rankLayout;
    }
}
