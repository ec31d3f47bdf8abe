/*
 * A date-grouped picture grid for an album screen, using square cells sized to fill a fixed number
 * of columns. In browse mode each non-empty date group takes a header cell, its pictures, and
 * blank padding cells that fill out the last row. In other modes the grid shows only pictures.
 * locate maps a flat grid position to a group, a slot and a cell kind, and getCount, getPicAt and
 * getView all depend on it. Selection lives in checkedMap, keyed by picture. dateGroups is the
 * same list object that AlbumManager holds, so setGroups and the picture click change the state
 * that PhotoBrowserActivity reads.
 */
package com.cyroren.gallery.adapter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyroren.gallery.R;
import com.cyroren.gallery.activity.NewAlbumActivity;
import com.cyroren.gallery.activity.PhotoBrowserActivity;
import com.cyroren.gallery.model.PicInAlbumPos;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.DisplayUtils;
import com.cyroren.gallery.utils.GalleryUtils;
import com.cyroren.gallery.widget.NewDateView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumGridAdapter extends BaseAdapter {
    public static final int MODE_REFRESH = 101;
    public static final int MODE_DEFAULT = 0;
    //控制选中状态
    private HashMap<PicInfoDto, Boolean> checkedMap;
    private List<Pair<Long, List<PicInfoDto>>> dateGroups;

    private int screenWidth = 0;
    private int selectedCount = 0;
    private int spacing = 0;
    private int padding = 0;
    private int columns = 3;
    private int itemSize = 0;
    private NewAlbumActivity activity;
    public int mode = MODE_DEFAULT;
    private LayoutInflater inflater;
    /**
     * new Handler() binds to the looper of the thread that builds the adapter, so setGroups can be
     * called from another thread while the refresh still runs on that looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MODE_REFRESH:
                    AlbumGridAdapter.this.notifyDataSetChanged();
                    break;

            }
        }
    };

    public HashMap<PicInfoDto, Boolean> getCheckedMap() {
        return checkedMap;
    }

    public List<Pair<Long, List<PicInfoDto>>> getDateGroups() {
        return dateGroups;
    }

    /**
     * 返回选中的大图集合
     */
    public List<PicInfoDto> getCheckedPics() {
        List<PicInfoDto> checkedPics = new ArrayList<PicInfoDto>();
        // Unchecked pictures stay in the map with false, so they are filtered out here. The result
        // follows HashMap order, not grid order.
        for (Map.Entry<PicInfoDto, Boolean> entry : checkedMap.entrySet()) {
            PicInfoDto p = entry.getKey();
            boolean checked = entry.getValue();
            if (checked) {
                checkedPics.add(p);
            }
        }
        return checkedPics;
    }

    public int getCheckedCount() {
        // Rebuilds the whole list on each call, so the cost is linear in the number of pictures
        // ever toggled.
        return getCheckedPics().size();
    }

    @Override
    public Object getItem(int position) {
        return getPicAt(position);
    }

    public AlbumGridAdapter(NewAlbumActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.screenWidth = DisplayUtils.getScreenSize(activity).x;
        this.spacing = DisplayUtils.dpToPx(activity, 4.0f);
        this.padding = DisplayUtils.dpToPx(activity, 4.0f);
        // Example: with a 1080px screen and 12px spacing and padding, (1080 - 2*12 - 2*12) / 3 =
        // 344px per square cell.
        this.itemSize = (screenWidth - (columns - 1) * this.spacing - padding * 2) / columns;

        this.checkedMap = new HashMap<PicInfoDto, Boolean>();
        // Replaces missing lists with empty ones, so dateGroups is never null after construction
        // even though later methods still check for it.
        if (AlbumManager.getInstance().getGroupedPics() == null)
            AlbumManager.getInstance().setGroupedPics(new ArrayList<Pair<Long, List<PicInfoDto>>>());

        if (AlbumManager.getInstance().getFilteredGroups() == null)
            AlbumManager.getInstance().setFilteredGroups(new ArrayList<Pair<Long, List<PicInfoDto>>>());

        // Assigns the manager's own list by reference rather than a copy, so setGroups' clear and
        // addAll also change AlbumManager's data.
        if (this.mode != NewAlbumActivity.STATE_ADD && this.mode != NewAlbumActivity.STATE_CREATE)
            this.dateGroups = AlbumManager.getInstance().getFilteredGroups();
        else this.dateGroups = AlbumManager.getInstance().getGroupedPics();
    }

    /**
     * An empty list counts as all checked. A picture missing from the map counts as unchecked.
     */
    public boolean isAllChecked(List<PicInfoDto> items) {
        boolean allChecked = true;
        for (int i = 0; i < items.size(); i++) {
            PicInfoDto p = items.get(i);
            Boolean check = checkedMap.get(p);
            if (check == null || !check) {
                allChecked = false;
            }
        }

        return allChecked;
    }

    /**
     * Stores the inverse of the flag for every item, so passing the current isAllChecked result
     * toggles the group: a fully checked group is cleared, and any other group is fully checked.
     */
    public void setAllChecked(List<PicInfoDto> items, boolean allChecked) {
        for (int i = 0; i < items.size(); i++) {
            PicInfoDto p = items.get(i);
            checkedMap.put(p, !allChecked);
        }

        // A refresh is needed because header cells draw their icon from isAllChecked over the
        // whole group.
        notifyDataSetChanged();
    }

    public void updateCheckIcon(PicInfoDto p, SimpleDraweeView checkView) {
        Boolean check = checkedMap.get(p);
        if (check != null && check) {
            checkView.setImageResource(R.drawable.btn_pic_checked);
        } else {
            checkView.setImageResource(R.drawable.btn_pic_uncheck);
        }
    }

    public void toggleCheck(PicInfoDto p, SimpleDraweeView checkView) {
        Boolean check = checkedMap.get(p);
        if (check != null && check) {
            checkedMap.put(p, false);
            checkView.setImageResource(R.drawable.btn_pic_uncheck);
        } else {
            checkedMap.put(p, true);
            checkView.setImageResource(R.drawable.btn_pic_checked);
        }
        // Redraws the grid so the group header's all-checked icon follows the single toggle.
        notifyDataSetChanged();
    }

    /**
     * 求出position位置所在的分组以及在组内的位置
     * <p/>
     * position从0开始算起，
     */
    public PicInAlbumPos locate(int position) {
        int itemType;
        int i = 0;
        int groupIndex;
        int itemPicPosInAlbum;
        int cellCount = 0;
        int groupCount = 0;
        boolean hasDateHeader = true;
        // Only browse mode inserts headers and padding. Every other mode maps positions straight
        // onto pictures.
        if (this.mode != NewAlbumActivity.STATE_BROWSE) {
            hasDateHeader = false;
        }

        // Sums the cell counts of each group until the total passes position, so i - 1 is then the
        // group holding it. With date headers a non-empty group takes size + 1 cells rounded up to
        // a multiple of columns: 4 pictures in 3 columns take 5 + 1 = 6 cells. An empty group
        // takes none, as in countRows.
        for (; i < dateGroups.size() && cellCount <= position; cellCount += groupCount, i++) {

            groupCount = dateGroups.get(i).second.size();

            if (hasDateHeader && groupCount != 0) {//每组前插入日期视图，并把数目凑成整行
                int delta = (columns - (groupCount + 1) % columns) % columns;
                groupCount = delta + (groupCount + 1);
            }
        }
        // Groups are assumed non-empty of cells up to position: a position beyond the last cell
        // leaves groupIndex on the last group with an out-of-range pos.
        groupIndex = i - 1;

        // Example, browse mode with group sizes [4,2]: position 6 ends with cellCount 9 and
        // groupCount 3, giving lastOffset 6 and pos 0, the header of group 1. Position 5 stops
        // after group 0 with pos 5.
        int lastOffset = cellCount - groupCount;
        int pos = position - lastOffset;

        if (pos == 0) {
            itemType = 0;
        } else {
            itemType = 2;
        }
        //组内的图片位置；超出部分为冗余，不显示日期也不显示选中状态
        if (pos > 0 && pos < dateGroups.get(groupIndex).second.size() + 1) {
            itemType = 1;
        }

        if (hasDateHeader) {
            // The header takes slot 0, so the picture index is one less. A header gets -1, which
            // callers ignore because they only index pictures for type 1.
            itemPicPosInAlbum = pos - 1;
            return new PicInAlbumPos(itemType, groupIndex, itemPicPosInAlbum);
        }

        // Without headers every cell is a picture. Example, sizes [2,3] and position 3: cellCount
        // reaches 5 and groupCount is 3, so pos = 3 - 2 = 1, the second picture of group 1.
        itemPicPosInAlbum = pos;
        return new PicInAlbumPos(1, groupIndex, itemPicPosInAlbum);
    }

    public int countPics() {
        int cnt = 0;
        for (int j = 0; j < dateGroups.size(); j++) {
            cnt += dateGroups.get(j).second.size();
        }
        return cnt;
    }

    public int countPicsInGroups() {
        int cnt = 0;
        if (dateGroups != null)
            for (int j = 0; j < dateGroups.size(); j++) {
                cnt += dateGroups.get(j).second.size();
            }
        return cnt;
    }


    /**
     * Counts grid cells, not rows: each non-empty group adds one header plus padding up to a
     * multiple of columns. This matches the cell sizes that locate sums.
     */
    public int countRows() {
        int rows = 0;
        if (dateGroups != null)
            for (int j = 0; j < dateGroups.size(); j++) {
                int groupSize = dateGroups.get(j).second.size();
                if (groupSize != 0) {
                    rows = rows + groupSize + 1;
                    int delta = (columns - (groupSize + 1) % columns) % columns;
                    rows += delta;
                }
            }
        return rows;
    }

    @Override
    public int getCount() {
        // The cell count must use the same layout as locate, or getView would be asked for
        // positions that locate cannot map.
        if (this.mode == NewAlbumActivity.STATE_BROWSE)
            return countRows();
        return countPicsInGroups();
    }

    /**
     * 如果是合法位置，返回该位置的图片，反之返回null
     */
    public PicInfoDto getPicAt(int position) {
        PicInAlbumPos pos = locate(position);
        if (pos != null && pos.itemType == 1) {

            // itemInAlbumPos carries the group index produced by locate.
            return dateGroups.get(pos.itemInAlbumPos).second.get(pos.itemPicPosInAlbum);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Thumbnails are decoded at a fifth of the screen width, whatever the cell size.
        int thumbSize = DisplayUtils.getScreenSize(activity).x / 5;
        final GridHolder holder;
        final PicInAlbumPos pos = locate(position);
        if (view == null) {
            holder = new GridHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_album_gridview,
                    parent, false);
            holder.dateView = (NewDateView) view.findViewById(R.id.dv_date);
            holder.checkIcon = (SimpleDraweeView) view.findViewById(R.id.iv_check);
            holder.picView = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
            holder.checkLayout = (RelativeLayout) view.findViewById(R.id.rl_check);
            // Sets the square size only when the view is inflated. Recycled views keep the size
            // they already have.
            view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            view.setTag(holder);
        } else {
            holder = (GridHolder) view.getTag();
        }

        if (pos != null) {
            if (pos.itemType == 0) {
                if (mode != NewAlbumActivity.STATE_BROWSE)
                    holder.checkIcon.setVisibility(View.VISIBLE);
                else holder.checkIcon.setVisibility(View.GONE);

                holder.picView.setVisibility(View.GONE);
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setDate(dateGroups.get(pos.itemInAlbumPos).first);
                if (isAllChecked(dateGroups.get(pos.itemInAlbumPos).second))
                    holder.checkIcon.setImageResource(R.drawable.btn_pic_checked);
                else
                    holder.checkIcon.setImageResource(R.drawable.btn_pic_uncheck);
            }
            if (pos.itemType == 1) {
                if (mode != NewAlbumActivity.STATE_BROWSE)
                    holder.checkIcon.setVisibility(View.VISIBLE);
                else
                    holder.checkIcon.setVisibility(View.GONE);
                holder.picView.setVisibility(View.VISIBLE);
                holder.dateView.setVisibility(View.GONE);
                PicInfoDto dto = dateGroups.get(pos.itemInAlbumPos).second.get(pos.itemPicPosInAlbum);
                // Compares the path tag so a recycled view already showing this picture skips
                // building a new image controller.
                if (!TextUtils.equals(dto.getPath(), (String) holder.picView.getTag())) {
                    holder.picView.setController(GalleryUtils.loadThumbnailPrefetch(dto, true, thumbSize, view));
                }
                //anyway, need a tag
                holder.picView.setTag(dto.getPath());

                updateCheckIcon(dateGroups.get(pos.itemInAlbumPos).second.get(pos.itemPicPosInAlbum), holder.checkIcon);
            }

            // Padding cells hide all content but keep their cell, so headers always start a new
            // row.
            if (pos.itemType == 2) {
                holder.checkIcon.setVisibility(View.GONE);
                holder.picView.setVisibility(View.GONE);
                holder.dateView.setVisibility(View.GONE);
            }

            // Only add and create modes get a check-area click listener.
            if (mode == NewAlbumActivity.STATE_ADD || mode == NewAlbumActivity.STATE_CREATE){

                // The anonymous listener captures this holder and the pos computed for this bind,
                // so a recycled view gets a fresh listener on every bind.
                final GridHolder clickHolder = holder;
                holder.checkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //首先获取当前点击的对象
                        if (pos.itemType == 0) {
                            List<PicInfoDto> pics;
                            if (mode != NewAlbumActivity.STATE_CREATE && mode != NewAlbumActivity.STATE_ADD)
                                pics = AlbumManager.getInstance().getFilteredGroups().get(pos.itemInAlbumPos).second;
                            else pics = AlbumManager.getInstance().getGroupedPics().get(pos.itemInAlbumPos).second;
                            setAllChecked(pics, isAllChecked(pics));
                        }
                        if (pos.itemType == 1) {
                            PicInfoDto pic;

                            if (mode != NewAlbumActivity.STATE_CREATE && mode != NewAlbumActivity.STATE_ADD)
                                pic = AlbumManager.getInstance().getFilteredGroups().get(pos.itemInAlbumPos).second
                                        .get(pos.itemPicPosInAlbum);
                            else pic = AlbumManager.getInstance().getGroupedPics().get(pos.itemInAlbumPos).second
                                    .get(pos.itemPicPosInAlbum);
                            toggleCheck(pic, clickHolder.checkIcon);
                        }
                        //默认管理状态下，勾选状态不显示,但是后台会刷新checked状态，注意合理的时候就显示

                        if (mode != NewAlbumActivity.STATE_BROWSE && getCheckedCount() != 0) {
                            activity.getCountView().setVisibility(View.VISIBLE);

                            activity.setConfirmEnabled(true);
                        } else {
                            activity.getCountView().setVisibility(View.GONE);

                            activity.setConfirmEnabled(false);
                        }
                        activity.getCountView().setCount(getCheckedCount());
                    }
                });
            }

        }



        holder.picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean canSelect = true;
                if (mode == NewAlbumActivity.STATE_BROWSE) {
                    canSelect = false;
                }
                // Writes the adapter's list back to AlbumManager and shares the live checked map,
                // so the photo browser sees the same groups and selection.
                if (mode != NewAlbumActivity.STATE_CREATE && mode != NewAlbumActivity.STATE_ADD) {
                    AlbumManager.getInstance().setFilteredGroups(getDateGroups());
                } else {
                    AlbumManager.getInstance().setGroupedPics(getDateGroups());
                }

                AlbumManager.getInstance().setGroupCheckedMap(getCheckedMap());
                // Browse mode opens the browser without selection. The listener is also attached
                // to header and padding cells, where picView is hidden.
                PhotoBrowserActivity.startFromPicPos(activity, activity.getAlbum(), pos, canSelect);
            }
        });

        return view;
    }

    /**
     * Empties and refills the list in place, so every holder of that reference, including
     * AlbumManager, sees the new groups. Passing that same list in would clear it before the copy.
     */
    public void setGroups(List<Pair<Long, List<PicInfoDto>>> groups) {
        this.dateGroups.clear();
        this.dateGroups.addAll(groups);
        //不支持跨线程刷新，通过handler在主线程刷新
        handler.sendEmptyMessage(MODE_REFRESH);
    }

    private static class GridHolder {
        NewDateView dateView;
        SimpleDraweeView checkIcon;
        SimpleDraweeView picView;
        RelativeLayout checkLayout;
    }

}
