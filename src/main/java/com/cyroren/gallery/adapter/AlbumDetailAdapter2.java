/*
 * Lays out one album's photos as a zigzag list below a pull-to-zoom header and tracks which photos
 * are picked. syncAlbum stores the album and sorts its pictures by capture time. buildLayoutItems
 * then turns each picture into a PicItem with precomputed picture and check-icon LayoutParams,
 * alternating left and right rows, so onBindView only applies those params and fills text,
 * thumbnail and click behaviour. The public mode field switches binding between browsing (3002, a
 * tap opens the photo browser) and managing (3001, a tap toggles a check). Selection lives in
 * selectedMap, and each accepted toggle reports the new count to the presenter, which must be set
 * before any toggle.
 */
package com.cyroren.gallery.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyroren.gallery.R;
import com.cyroren.gallery.activity.BaseActivity;
import com.cyroren.gallery.activity.BaseActivityWithTitleBar;
import com.cyroren.gallery.activity.PhotoBrowserActivity;
import com.cyroren.gallery.activity.SecAlbumDetailActivity;
import com.cyroren.gallery.picker.AlbumSelectContract;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.DisplayUtils;
import com.cyroren.gallery.utils.GalleryUtils;
import com.cyroren.gallery.utils.ToastUtils;
import com.cyroren.gallery.widget.BaseDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumDetailAdapter2 extends com.ecloud.pulltozoomview.RecyclerViewHeaderAdapter<RecyclerView.ViewHolder> implements AlbumSelectContract.SelectionModel {
    /**
     * View types for even-indexed (left) and odd-indexed (right) rows. buildLayoutItems assigns
     * them by position parity, and getItemViewType returns them, keeping 0 for headers.
     */
    public static final int ITEM_LEFT = 2001;
    public static final int ITEM_RIGHT = 2002;

    /**
     * Aspect classes returned by getPicType: a height/width ratio below 0.9 is landscape, 0.9 up
     * to 1.1 is square, and 1.1 or above is portrait.
     */
    public static final int RATIO_SQUARE = 6000;
    public static final int RATIO_PORTRAIT = 6001;
    public static final int RATIO_LANDSCAPE = 6002;
    private AlbumDto album;

    private int screenWidth = 0;
    private int contentWidth = 0;

    private int spacing = 0;
    private int sidePaddingDp = 8;
    private int leftMarginPx = 0;
    private int rightMarginPx = 0;
    private int topMarginPx = 0;
    private int titleSpacePx = 0;

    private BaseActivityWithTitleBar activity;
    private AlbumSelectContract.Lifecycle presenter;

    /**
     * One PicItem per album picture, in the same order as album.getPics(). onBindView indexes it
     * by position, and the photo browser is opened at that same position.
     */
    private List<PicItem> items;
    /**
     * Per-picture pick state. Deselecting stores false instead of removing the key, so readers
     * must check the value, as getPickedPics does.
     */
    private HashMap<PicInfoDto, Boolean> selectedMap;
    // 3002：查看相册，3001：管理相册
    public int mode = 3002;

    private BaseDate dateFormatter;

    /**
     * Rebuilds the picked list on every call, so each call costs one pass over selectedMap.
     */
    public int getSelectedCount() {
        return getPickedPics().size();
    }

    public void setPresenter(AlbumSelectContract.Lifecycle presenter) {
        this.presenter = presenter;
    }

    public AlbumDetailAdapter2(BaseActivity ctx) {
        super(ctx);
        // activity is also read by the PicItem field initialisers, so it must be set before
        // buildLayoutItems creates any item.
        this.activity = (SecAlbumDetailActivity)ctx;
        screenWidth = DisplayUtils.getScreenSize(ctx).x;
        contentWidth = screenWidth - DisplayUtils.dip2px(ctx, sidePaddingDp);
        spacing  = DisplayUtils.dip2px(ctx, 4f);
        topMarginPx = DisplayUtils.dip2px(this.activity, 20f);
        titleSpacePx = DisplayUtils.dip2px(this.activity,  60f);
        leftMarginPx = DisplayUtils.dip2px(this.activity, 20f);
        rightMarginPx = DisplayUtils.dip2px(this.activity, 20f) + 4;

        items = new ArrayList<PicItem>();
        selectedMap = new HashMap<>();
        dateFormatter = new BaseDate();
    }

    /**
     * 按拍摄时间排序
     * @param direction 1为前为新， -1为前为旧
     */
    private void sortPics(int direction) {
        if (album != null) {
            List<PicInfoDto> pics = album.getPics();
            if (pics != null && direction <= 1 && direction >= -1) {
                // With direction 1, times 200 and 100 compare as -1, so 200 sorts first (newest
                // first). Direction -1 flips every sign, giving oldest first. The list returned by
                // getPics is sorted in place.
                Collections.sort(pics, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareTime((PicInfoDto) o1, (PicInfoDto) o2);
                    }

                    public int compareTime(PicInfoDto a, PicInfoDto b) {
                        if (a.getImageTime() > b.getImageTime()) {
                            return (-1) * direction;
                        } else if (a.getImageTime() == b.getImageTime()) {
                            return 0;
                        } else {
                            return (+ 1) * direction;
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Positions below the header count map to type 0. Later positions are shifted down by that
        // count to index items.
        int header = getHeaderCount();

        if (position < header)
            return 0; // TYPE_HEADER
        else {
            return items.get(position - header).viewType;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup viewGroup, int viewType) {
        PicViewHolder itemHolder = null;

        if (ITEM_LEFT == viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sec_album_detail_left, viewGroup,
                    false);
            itemHolder = new PicViewHolder(view, viewType);
        } else if (ITEM_RIGHT == viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sec_album_detail_right, viewGroup,
                    false);
            itemHolder = new PicViewHolder(view, viewType);
        }
        return itemHolder;
    }

    private void bindCheckIcon(PicInfoDto pic, ImageView checkView) {
        // A picture absent from the map counts as unchecked.
        Boolean selected = selectedMap.get(pic);
        if (selected!=null && selected) {
            checkView.setImageResource(R.drawable.btn_pic_checked);
        } else {
            checkView.setImageResource(R.drawable.btn_pic_uncheck);
        }
    }

    private void toggleSelection(PicInfoDto pic, ImageView checkView) {
        Boolean selected = selectedMap.get(pic);
        // A refused toggle shows a toast and returns before setCount, so the presenter's count
        // only changes on a real toggle.
        if (selected!=null && selected) {
            if (!canDeselect()) {
                ToastUtils.showCustomToast(activity, activity.getResources().getString(R.string.add_video_less_num_hint));
                return;
            } else {
                selectedMap.put(pic, false);
                checkView.setImageResource(R.drawable.btn_pic_uncheck);
            }
        } else {
            if (!canSelectMore()) {
                ToastUtils.showCustomToast(activity, activity.getResources().getString(R.string.add_video_over_num_hint));
                return;
            } else {
                selectedMap.put(pic, true);
                checkView.setImageResource(R.drawable.btn_pic_checked);
            }
        }
        presenter.setCount(getSelectedCount());
    }

    private boolean canSelectMore() {
        List<PicInfoDto> selectedList = getPickedPics();
        // In presenter mode 2003 at most 15 may be picked: with 14 picked the check is allowed,
        // with 15 it is refused.
        if (presenter.getMode() == 2003) {
            return selectedList.size() < 15;
        } else {
            return true;
        }
    }

    private boolean canDeselect() {
        List<PicInfoDto> selectedList = getPickedPics();
        // In presenter mode 2003 at least 3 must stay picked: with 4 picked one can be dropped,
        // with 3 the uncheck is refused.
        if (presenter.getMode() == 2003) {
            return selectedList.size() > 3;
        } else {
            return true;
        }
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder viewHolder, int position) {

        final PicViewHolder holder = (PicViewHolder)viewHolder;
        final PicItem item = items.get(position);

        //时间格式
        dateFormatter.setTime(item.pic.getImageTime());
        // The time text is hours, a colon, minutes and the AM/PM marker, then month name, day and
        // year separated by commas, ending with a period.
        StringBuilder sb = new StringBuilder();
        sb.append(dateFormatter.getHours()).append(":")
                .append(dateFormatter.getMinNumberString()).append(dateFormatter.getAmPm()).append(", ")
                .append(dateFormatter.getMonthEnglishString()).append(" ")
                .append(dateFormatter.getDayNumberString()).append(", ")
                .append(dateFormatter.getYear()).append(".");
        String time = sb.toString();

        //地址
        String address = item.pic.getStreet();

        // Sizes were precomputed per item in buildLayoutItems, so binding does no measuring. The
        // check icon takes dateLayout.
        holder.picView.setLayoutParams(item.picLayout);
        holder.checkView.setLayoutParams(item.dateLayout);
        //图片
        DraweeController controller = GalleryUtils.loadThumbnailPrefetch(item.pic, false, 500, holder);

        holder.picView.setController(controller);
        //时间
        holder.timeView.setText(time);
        //地址
        holder.addrView.setText(address);

        final View.OnClickListener clickToView = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the album and this adapter's own selection map instance to AlbumManager
                // before opening the browser at this position. The position matches the picture's
                // index in album.getPics().
                AlbumManager.getInstance().setCurrentAlbum(album);
                AlbumManager.getInstance().setAlbumCheckedMap(selectedMap);
                PhotoBrowserActivity.startAtPosition(activity, album, position, false);
            }
        };

        final View.OnClickListener clickToCheck = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                toggleSelection(item.pic, holder.checkView);
            }
        };


        // Any other mode value changes neither the check visibility nor the click listener,
        // leaving whatever an earlier bind set on this recycled holder.
        if (mode == 3002) {
            //动作：查看相册
            holder.checkView.setVisibility(View.GONE);
            holder.rootView.setOnClickListener(clickToView);
        } else if (mode == 3001) {
            //动作：管理相册
            holder.checkView.setVisibility(View.VISIBLE);
            holder.rootView.setOnClickListener(clickToCheck);
            // Redraws the icon from selectedMap so a recycled holder does not show another
            // picture's state.
            bindCheckIcon(item.pic, holder.checkView);
        }
    }

    private int getPicType(PicInfoDto pic) {
        // Zero width skips the ratio and keeps square, and a negative ratio matches no branch, so
        // it also stays square. Example: 4000 wide by 3000 high gives 0.75, which is landscape.
        int type = RATIO_SQUARE;
        if (pic.getWidth() != 0) {
            float ratio = (float)pic.getHeight() / (float)pic.getWidth();
            if (ratio >= 0 && ratio < 0.9f) {
                type = RATIO_LANDSCAPE;
            } else if (ratio >= 0.9f && ratio < 1.1f) {
                type = RATIO_SQUARE;
            } else if (ratio >= 1.1f) {
                type = RATIO_PORTRAIT;
            }
        }

        return type;

    }

    private void buildLayoutItems() {
        // Items are rebuilt from scratch on each sync, so every item gets fresh LayoutParams and
        // each addRule is applied only once per params object.
        items.clear();
        for (int i=0; i<album.getPics().size(); i++) {
            PicItem item = new PicItem();
            item.viewType = i % 2 == 0 ? ITEM_LEFT : ITEM_RIGHT;
            item.pic = album.getPics().get(i);

            // On a 1080 px wide screen, with truncation after the float scaling, this gives
            // landscape 669 x 594, portrait 575 x 603 and square 612 x 612.
            if (getPicType(item.pic) == RATIO_LANDSCAPE) { //横向
                item.picLayout.width = (int)(screenWidth * 0.62f);
                item.picLayout.height = item.picLayout.width * 8/9;
            }

            if (getPicType(item.pic) == RATIO_PORTRAIT) { //竖向
                item.picLayout.width = (int)(screenWidth * 0.533f);
                item.picLayout.height = item.picLayout.width * 21/20;
            }


            if (getPicType(item.pic) == RATIO_SQUARE) { //方形
                item.picLayout.width = (int)(screenWidth * 0.567f);
                item.picLayout.height = item.picLayout.width * 1;
            }


            item.picLayout.leftMargin = leftMarginPx;
            item.picLayout.rightMargin = rightMarginPx;
            item.picLayout.topMargin = topMarginPx;


            // Centres the 30 dp check icon vertically across the picture height plus the top
            // margin and title space.
            item.dateLayout.topMargin = (item.picLayout.height + topMarginPx + titleSpacePx - DisplayUtils.dip2px(activity, 30f)) / 2;

            // Half of the width left after the picture, both margins, an 18 dp allowance and the
            // 30 dp icon. It becomes the icon's margin from the side it aligns to.
            int gap = (screenWidth - item.picLayout.width - leftMarginPx - rightMarginPx - DisplayUtils.dip2px(activity, 18f) - DisplayUtils.dip2px(activity, 30f)) / 2;

            if (item.viewType == ITEM_LEFT) {
                item.dateLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                item.dateLayout.leftMargin = gap;
            }

            if (item.viewType == ITEM_RIGHT) {
                item.dateLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                item.dateLayout.rightMargin = gap;
            }
            items.add(item);
        }
    }

    @Override
    public AlbumDto getAlbum() {
        return album;
    }
    @Override
    public void setStatus(int mode) { this.mode = mode; }
    @Override
    public int getStatus() { return mode; }
    @Override
    public void syncAlbum(AlbumDto album, boolean positiveOrderTime) {
        this.album = album;
        if (positiveOrderTime) {
            sortPics(1);
        } else {
            sortPics(-1);
        }
        buildLayoutItems();
        notifyDataSetChanged();
    }

    @Override
    public void refreshPicked() {
        notifyDataSetChanged();
    }

    class PicItem {
        PicInfoDto pic = null;
        int viewType;
        RelativeLayout.LayoutParams picLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        /**
         * The check icon is a 30 dp square; its margins and alignment rule are filled in by
         * buildLayoutItems.
         */
        RelativeLayout.LayoutParams dateLayout = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(activity, 30f), DisplayUtils.dip2px(activity, 30f));
    }

    class PicViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public SimpleDraweeView picView;
        public ImageView checkView;
        public TextView timeView;
        public TextView addrView;
        public PicViewHolder(View itemView, int viewType) {
            super(itemView);

            rootView = itemView;
            picView = (SimpleDraweeView)rootView.findViewById(R.id.iv_pic);
            checkView = (ImageView)rootView.findViewById(R.id.iv_checker);
            timeView = (TextView)rootView.findViewById(R.id.tv_time);
            addrView = (TextView)rootView.findViewById(R.id.tv_addr);
        }
    }

    @Override
    public List<PicInfoDto> getPickedPics() {
        // The result follows HashMap iteration order, not album order.
        List<PicInfoDto> picInfoDtoList = new ArrayList<>();
        Iterator<Map.Entry<PicInfoDto, Boolean>> iterator = selectedMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<PicInfoDto, Boolean> entry = iterator.next();
            PicInfoDto pic = entry.getKey();
            if (entry.getValue().booleanValue()) {
                picInfoDtoList.add(pic);
            }
        }
        return picInfoDtoList;
    }

    @Override
    public void clearSelection() {
        // Does not notify or update the presenter's count; call refreshPicked to redraw the icons.
        selectedMap.clear();
    }

    @Override
    public HashMap<PicInfoDto, Boolean> getPickedMap() {
        // Returns the live map, so changes made by callers affect this adapter's selection.
        return selectedMap;
    }
}
