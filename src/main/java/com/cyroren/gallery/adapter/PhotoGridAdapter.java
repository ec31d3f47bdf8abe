/*
 * Turns a list of albums into a photo grid for a RecyclerView, with one date header per album
 * followed by rows of up to four thumbnails, and a blank footer at the end. setAlbums sorts the
 * albums newest first and builds this flat item list. It also fills a flat pics list in the same
 * order, so a row position and slot can be turned into an index into pics. In pick mode, tapping a
 * thumbnail hands pics and the selection map to AlbumManager and opens PhotoBrowserActivity at
 * that index. In confirm mode, tapping a thumbnail toggles it in checkedMap, and tapping a date
 * header checks or unchecks the whole album. The presenter is told the new selected count after
 * each toggle.
 */
package com.cyroren.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyroren.gallery.R;
import com.cyroren.gallery.activity.PhotoBrowserActivity;
import com.cyroren.gallery.picker.MomentContract;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.DisplayUtils;
import com.cyroren.gallery.utils.GalleryUtils;
import com.cyroren.gallery.widget.BaseDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 照片列表adapter
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MomentContract.DataSource {

    /**
     * 数据
     */
    private List<PicInfoDto> pics;               // 所有相册的图片列表

    /**
     * Kept as passed to setAlbums and sorted in place by buildItems, so the caller's own list is
     * reordered too.
     */
    private List<AlbumDto> albums;               // 相册列表

    /**
     * Keys are PicInfoDto objects, so lookups rely on PicInfoDto equality and hashing. A value of
     * false and a missing key both mean unchecked.
     */
    private HashMap<PicInfoDto, Boolean> checkedMap; // 存放照片数据，并显示照片当前的选中状态

    /**
     * Holds only date and line items. The footer is not stored here, but is added as an extra
     * position after the last item.
     */
    private List<ListItem> items;                // 绑定数据的item（添加时间item和图片项）

    /**
     * 布局
     */
    private int screenWidth = 0;
    /**
     * The gap in pixels between thumbnails in a row, equal to 2dp.
     */
    private int spacing = 0;
    /**
     * The width and height of each of the first three thumbnails in a row.
     */
    private int itemSize = 0;

    private BaseDate dateFormatter;              // 时间日期格式化
    private Context context;
    /**
     * 当前模式：1001为浏览模式，1002为编辑（选择）模式
     */
    public int mode = MomentContract.STEP_PICK;
    /**
     * Must be set before the first toggle in selection mode, because toggleCheck and the date
     * header's click call it without a null check.
     */
    private MomentContract.Presenter selectionListener; // 控制选中

    /**
     * 图片项的item（除掉时间）
     */

    public class PicLineHolder extends RecyclerView.ViewHolder {
        /**
         * The four checkers match pic1View to pic4View by slot number.
         */
        public ImageView check1;                    // 图片可选中的状态

        public ImageView check2;

        public ImageView check3;

        public ImageView check4;

        public SimpleDraweeView pic1View;

        public SimpleDraweeView pic2View;

        public SimpleDraweeView pic3View;

        public SimpleDraweeView pic4View;

        /**
         * pic1View,pic2View,pic3View,pic4View作为item布局的一行图片，
         * check1,check2,check3,check4作为相片选中状态
         * 设置每一个View的宽高
         */
        public PicLineHolder(View itemView) {
            super(itemView);
            pic1View = (SimpleDraweeView) itemView.findViewById(R.id.iv_pic_one);
            pic2View = (SimpleDraweeView) itemView.findViewById(R.id.iv_pic_two);
            pic3View = (SimpleDraweeView) itemView.findViewById(R.id.iv_pic_three);
            pic4View = (SimpleDraweeView) itemView.findViewById(R.id.iv_pic_four);
            check1 = (ImageView) itemView.findViewById(R.id.iv_checker_one);
            check2 = (ImageView) itemView.findViewById(R.id.iv_checker_two);
            check3 = (ImageView) itemView.findViewById(R.id.iv_checker_three);
            check4 = (ImageView) itemView.findViewById(R.id.iv_checker_four);

            // itemSize is read from the outer adapter, which is valid because initSizes runs in
            // the adapter constructor before any holder is made.
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(itemSize, itemSize);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(itemSize, itemSize);
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(itemSize, itemSize);
            // The fourth cell takes whatever width is left, so rounding in itemSize is absorbed
            // here. With a screen width of 1081 and spacing of 4, itemSize is (1081 - 12) / 4 =
            // 267, and the fourth cell is 1081 - 801 - 12 = 268.
            RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(screenWidth - itemSize * 3 - spacing * 3, itemSize);

            layoutParams2.addRule(RelativeLayout.RIGHT_OF, R.id.iv_pic_one);
            layoutParams2.leftMargin = spacing;
            layoutParams3.addRule(RelativeLayout.RIGHT_OF, R.id.iv_pic_two);
            layoutParams3.leftMargin = spacing;
            layoutParams4.addRule(RelativeLayout.RIGHT_OF, R.id.iv_pic_three);
            layoutParams4.leftMargin = spacing;

            pic1View.setLayoutParams(layoutParams1);
            pic2View.setLayoutParams(layoutParams2);
            pic3View.setLayoutParams(layoutParams3);
            pic4View.setLayoutParams(layoutParams4);
        }

        /**
         * position is this row's index in items. It is used to find where the row's pictures start
         * in the flat pics list.
         */
        public void bind(final LineItem lineItem, final int position) {

            /**
             * 加载每张缩略图；view的tag保存当前图片的路径，路径未变时不重新加载
             */
            if (lineItem.pic1 != null) {
                pic1View.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty((String) pic1View.getTag())
                        || !TextUtils.equals(lineItem.pic1.getPath(), (String) pic1View.getTag())) {

                    // loadThumbnail is given itemSize, so every slot, the wider fourth one
                    // included, requests a thumbnail of the same size.
                    pic1View.setController(GalleryUtils.loadThumbnail(lineItem.pic1, true, itemSize));
                }
                // The tag is set after every visible bind, so the next bind of this holder can
                // skip reloading when the path is unchanged.
                pic1View.setTag(lineItem.pic1.getPath());
            } else {
                // Slots are filled left to right, so only trailing slots of an album's last row
                // can be empty here.
                pic1View.setVisibility(View.GONE);
            }
            if (lineItem.pic2 != null) {
                pic2View.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty((String) pic2View.getTag())
                        || !TextUtils.equals(lineItem.pic2.getPath(), (String) pic2View.getTag())) {
                    pic2View.setController(GalleryUtils.loadThumbnail(lineItem.pic2, true, itemSize));
                }
                pic2View.setTag(lineItem.pic2.getPath());
            } else {
                pic2View.setVisibility(View.GONE);
            }
            if (lineItem.pic3 != null) {
                pic3View.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty((String) pic3View.getTag())
                        || !TextUtils.equals(lineItem.pic3.getPath(), (String) pic3View.getTag())) {
                    pic3View.setController(GalleryUtils.loadThumbnail(lineItem.pic3, true, itemSize));
                }
                pic3View.setTag(lineItem.pic3.getPath());
            } else {
                pic3View.setVisibility(View.GONE);
            }
            if (lineItem.pic4 != null) {
                pic4View.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty((String) pic4View.getTag())
                        || !TextUtils.equals(lineItem.pic4.getPath(), (String) pic4View.getTag())) {
                    pic4View.setController(GalleryUtils.loadThumbnail(lineItem.pic4, true, itemSize));
                }
                pic4View.setTag(lineItem.pic4.getPath());
            } else {
                pic4View.setVisibility(View.GONE);
            }

            /**
             * 下列代码根据当前模式设置选中框和点击操作
             */


            if (mode == MomentContract.STEP_PICK) {
                check1.setVisibility(View.GONE);
                check2.setVisibility(View.GONE);
                check3.setVisibility(View.GONE);
                check4.setVisibility(View.GONE);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new album object wraps the shared pics list, which holds every picture
                        // from every album, so the browser can page across album boundaries.
                        AlbumDto ad = new AlbumDto();
                        ad.setPics(pics);
                        ad.setPic_cnt(ad.getPics().size());
                        AlbumManager.getInstance().setCurrentAlbum(ad);
                        AlbumManager.getInstance().setAlbumCheckedMap(checkedMap);
                        switch (v.getId()) {
                            case R.id.iv_pic_one:
                                // The slot number can be added directly as an offset because rows
                                // fill left to right. Example: with items [date, line of 4, line
                                // of 2, date, line of 3], tapping the second slot of the row at
                                // index 4 gives 4 + 2 + 1 = 7.
                                PhotoBrowserActivity.startAtPosition(context, null, countPicsBefore(position, 0), false);
                                break;
                            case R.id.iv_pic_two:
                                PhotoBrowserActivity.startAtPosition(context, null, countPicsBefore(position, 1), false);
                                break;
                            case R.id.iv_pic_three:
                                PhotoBrowserActivity.startAtPosition(context, null, countPicsBefore(position, 2), false);
                                break;
                            case R.id.iv_pic_four:
                                PhotoBrowserActivity.startAtPosition(context, null, countPicsBefore(position, 3), false);
                                break;
                        }
                    }
                };
                pic1View.setOnClickListener(listener);
                pic2View.setOnClickListener(listener);
                pic3View.setOnClickListener(listener);
                pic4View.setOnClickListener(listener);
            }
            if (mode == MomentContract.STEP_CONFIRM) {
                if (lineItem.pic1 != null) {
                    check1.setVisibility(View.VISIBLE);
                } else {
                    check1.setVisibility(View.GONE);
                }
                if (lineItem.pic2 != null) {
                    check2.setVisibility(View.VISIBLE);
                } else {
                    check2.setVisibility(View.GONE);
                }
                if (lineItem.pic3 != null) {
                    check3.setVisibility(View.VISIBLE);
                } else {
                    check3.setVisibility(View.GONE);
                }
                if (lineItem.pic4 != null) {
                    check4.setVisibility(View.VISIBLE);
                } else {
                    check4.setVisibility(View.GONE);
                }

                /**
                 * 根据每个相片的选中状态设置选中框图标
                 */
                updateCheckState(lineItem.pic1, check1);
                updateCheckState(lineItem.pic2, check2);
                updateCheckState(lineItem.pic3, check3);
                updateCheckState(lineItem.pic4, check4);

                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The full rebind requested here runs on a later layout pass, after
                        // toggleCheck below has changed the map, so the album's date header also
                        // shows its new all-checked state.
                        notifyDataSetChanged();
                        switch (v.getId()) {
                            case R.id.iv_pic_one:
                                toggleCheck(lineItem.pic1, check1);
                                break;

                            case R.id.iv_pic_two:
                                toggleCheck(lineItem.pic2, check2);
                                break;

                            case R.id.iv_pic_three:
                                toggleCheck(lineItem.pic3, check3);
                                break;

                            case R.id.iv_pic_four:
                                toggleCheck(lineItem.pic4, check4);
                                break;

                        }
                    }
                };
                pic1View.setOnClickListener(listener);
                pic2View.setOnClickListener(listener);
                pic3View.setOnClickListener(listener);
                pic4View.setOnClickListener(listener);
            }
        }
    }

    public PhotoGridAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        pics = new ArrayList<>();
        checkedMap = new HashMap<>();
        dateFormatter = new BaseDate();

        // Sizes must be known before the first PicLineHolder is created, because the holder
        // constructor uses them.
        initSizes();
    }

    /**
     * 根据相片是否被选中设置图标
     */
    private void updateCheckState(PicInfoDto dto, ImageView iv) {
        // A null key or missing entry shows as unchecked, matching getSelectedPics.
        Boolean checked = checkedMap.get(dto);
        if (checked != null && checked) {
            iv.setImageResource(R.drawable.btn_pic_checked);
        } else {
            iv.setImageResource(R.drawable.btn_pic_uncheck);
        }
    }

    /**
     * 切换相片的选中状态
     */
    private void toggleCheck(PicInfoDto dto, ImageView iv) {
        /**
         * 对HashMap<PicInfoDto, Boolean> checkedMap数据的操作
         */
        Boolean checked = checkedMap.get(dto);
        // Unchecking stores false rather than removing the key. getSelectedPics filters on the
        // value, so both states count the same.
        if (checked != null && checked) {
            checkedMap.put(dto, false);
            iv.setImageResource(R.drawable.btn_pic_uncheck);
        } else {
            checkedMap.put(dto, true);
            iv.setImageResource(R.drawable.btn_pic_checked);
        }
        // The count is found by scanning the whole map again on every toggle.
        selectionListener.showHint(getCheckedCount());
    }

    private void initSizes() {
        screenWidth = DisplayUtils.getScreenSize(context).x;
        spacing = DisplayUtils.dpToPx(context, 2.0F);
        // Three gaps separate four cells. With a screen width of 1080 and spacing of 4, each cell
        // is (1080 - 12) / 4 = 267.
        itemSize = (screenWidth - spacing * 3) / 4;
    }

    /**
     * 所有照片包括添加时间的集合
     */
    private void buildItems() {
        // With a null or empty album list, items are left empty.
        items.clear();
        if (albums == null || albums.size() == 0) {
            return;
        }

        // Sorts by start_time in descending order, so the newest album comes first.
        // Collections.sort is stable, so albums with the same time keep their input order.
        Collections.sort(albums, new Comparator<AlbumDto>() {
            @Override
            public int compare(AlbumDto o1, AlbumDto o2) {
                if (o1.getStart_time() > o2.getStart_time()) {
                    return -1;
                } else if (o1.getStart_time() == o2.getStart_time()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        for (int i = 0; i < albums.size(); i++) {
            /**
             * 相册的时间项
             */
            items.add(createDateItem(albums.get(i)));
            /**
             * 相册的照片列表（每行照片的集合）
             */
            items.addAll(createLineItems(albums.get(i)));
        }
    }

    /**
     * 计算指定索引位置之前所有图片行的图片总数（时间项不计），再加上行内的偏移
     */
    private int countPicsBefore(int index, int line) {
        // Adds up picCount for the line items only, because date items take a position in items
        // but hold no pictures.
        int retVal = 0;
        for (int i = 0; i < index; i++) {
            if (items.get(i).viewType == ListItem.TYPE_LINE) {
                LineItem lineItem = ((LineItem) items.get(i));
                retVal += lineItem.picCount;
            }
        }
        return retVal + line;
    }

    private DateItem createDateItem(AlbumDto dto) {
        return new DateItem(dto);
    }

    /**
     * 给具体相片每个数据的列表创建数据集，将所有相片列表都集合在这个集中起来
     */
    private List<LineItem> createLineItems(AlbumDto dto) {
        List<LineItem> retVal = new ArrayList<>();
        if (dto.getPics() == null || dto.getPics().size() == 0) {
            return retVal;
        }
        /**
         * 每行4张照片，依次取出本行的pic1,pic2,pic3,pic4
         */
        int number = 4;
        for (int i = 0; i < dto.getPics().size(); i += number) {
            PicInfoDto p1 = dto.getPics().get(i);
            PicInfoDto p2 = ((i + 1) < dto.getPics().size()) ? dto.getPics().get(i + 1) : null;
            PicInfoDto p3 = ((i + 2) < dto.getPics().size()) ? dto.getPics().get(i + 2) : null;
            PicInfoDto p4 = ((i + 3) < dto.getPics().size()) ? dto.getPics().get(i + 3) : null;
            LineItem lineItem = new LineItem(p1, p2, p3, p4);
            // Each row copies its album's time string, so a row can carry its date without looking
            // up its header.
            lineItem.dateText = dto.getTime_str();
            retVal.add(lineItem);
        }
        return retVal;
    }

    /**
     * 获取被选中的照片的个数
     */
    public int getCheckedCount() {
        return getSelectedPics().size();
    }

    /**
     * 根据不同的类型创建对应的viewHolder，相同类型的列表项共用复用机制
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ListItem.TYPE_DATE) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_all_photo_date, viewGroup, false);
            viewHolder = new DateHolder(view);
        } else if (viewType == ListItem.TYPE_LINE){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_all_photo_line, viewGroup, false);
            viewHolder = new PicLineHolder(view);
        } else if (viewType == ListItem.TYPE_FOOTER) {
            // The footer is a plain view as tall as the main activity's tab bar dimension, which
            // adds that much blank space below the last row.
            int mainTabHeight = context.getResources().getDimensionPixelSize(R.dimen.main_activity_tabs_height);
            View footer = new View(context);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mainTabHeight);
            footer.setLayoutParams(params);
            viewHolder = new EmptyHolder(footer);
        }
        // Any other view type leaves viewHolder null.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The footer position matches neither branch, so its empty holder is never bound.
        if (getItemViewType(i) == ListItem.TYPE_DATE)
            ((DateHolder) viewHolder).bind((DateItem) items.get(i));
        if (getItemViewType(i) == ListItem.TYPE_LINE)
            ((PicLineHolder) viewHolder).bind((LineItem) items.get(i), i);
    }

    @Override
    public int getItemViewType(int position) {
        // The position one past the last item is the footer, so items.get is never called with
        // items.size().
        return (position == items.size()) ? ListItem.TYPE_FOOTER : items.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        // An empty list reports no items at all, so the footer is never shown on its own.
        return (items.size() != 0) ? items.size() + 1 : 0;
    }

    public void setAlbums(List<AlbumDto> albums) {
        this.albums = albums;
        // buildItems must run before collectPics, because it sorts albums in place, and
        // collectPics must see the same order so pics lines up with the rows.
        buildItems();
        collectPics();
        notifyDataSetChanged();
    }

    @Override
    public void setPresenter(MomentContract.Presenter listener) {
        this.selectionListener = listener;
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public List<PicInfoDto> getSelectedPics() {
        List<PicInfoDto> selectedPics = new ArrayList<>();
        for (Map.Entry<PicInfoDto, Boolean> entry : checkedMap.entrySet()) {
            PicInfoDto dto = entry.getKey();
            // Unboxing is safe because this class only ever stores true or false. The order of the
            // result follows HashMap iteration, not the order of the grid.
            if (entry.getValue()) {
                selectedPics.add(dto);
            }
        }
        return selectedPics;
    }

    @Override
    public void clearChecked() {
        // No refresh is triggered here, so checkers already on screen keep their icons until
        // refresh or setStep is called.
        checkedMap.clear();
    }

    @Override
    public HashMap<PicInfoDto, Boolean> getCheckedMap() {
        // Returns the live map, not a copy, which is the same object handed to AlbumManager when a
        // thumbnail is tapped in pick mode.
        return checkedMap;
    }

    /**
     * 汇总所有相册的照片（不含时间项）
     */
    @Override
    public List<PicInfoDto> collectPics() {
        pics.clear();
        for (int i = 0; albums != null && i < albums.size(); i++) {
            // Every album's pic list must be non-null here, because ArrayList.addAll throws on a
            // null collection. The list returned is the internal one, not a copy.
            pics.addAll(albums.get(i).getPics());
        }
        return pics;
    }

    /**
     * 当前模式
     */
    @Override
    public int getStep() {
        return mode;
    }

    @Override
    public void setStep(int mode) {
        this.mode = mode;
        // A full rebind is needed because the checkers and click listeners are only set up during
        // bind, based on mode.
        notifyDataSetChanged();
    }

    @Override
    public void clearSelection() {
        checkedMap.clear();
    }

    public class ListItem {

        /**
         * These values are what getItemViewType returns, and onCreateViewHolder uses them to
         * choose a layout.
         */
        public static final int TYPE_DATE = 3001;

        public static final int TYPE_LINE = 1001;

        public static final int TYPE_FOOTER = 5001;
        public static final int TYPE_NONE = -1;

        public int viewType = TYPE_NONE;

        public String dateText;
    }

    public class DateItem extends PhotoGridAdapter.ListItem {

        /**
         * This is recomputed on every header bind, and the click listener uses it to decide
         * whether to check or uncheck the whole album.
         */
        public boolean checked = false;

        public long startTime;

        public AlbumDto album;

        public DateItem(AlbumDto dto) {
            super();
            viewType = TYPE_DATE;
            startTime = dto.getStart_time();
            dateText = dto.getTime_str();
            album = dto;
        }
    }

    public class DateHolder extends RecyclerView.ViewHolder {
        public ImageView checkIcon;

        public RelativeLayout checkLayout;

        public TextView dateView;

        public DateHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_checker);
            checkLayout = (RelativeLayout) itemView.findViewById(R.id.ll_checker);
        }

        public void bind(final DateItem item) {
            // The one formatter is shared by all headers, so setTime and the format call must stay
            // together with nothing in between.
            dateFormatter.setTime(item.startTime);
            dateView.setText(dateFormatter.getFormatDateWithoutYear());

            if (mode == MomentContract.STEP_CONFIRM) {
                checkIcon.setVisibility(View.VISIBLE);
                int checkedCount = 0;
                for (int j = 0; j < item.album.getPics().size(); j++) {
                    Boolean checked = (checkedMap.get(item.album.getPics().get(j)) != null) ?
                            checkedMap.get(item.album.getPics().get(j)) : new Boolean(false);
                    if (checked.booleanValue()) checkedCount ++;
                }
                // An album with no pictures gives 0 checked out of 0, so its header shows as
                // checked.
                if (checkedCount != item.album.getPics().size()) {
                    checkIcon.setImageResource(R.drawable.btn_pic_uncheck);
                    item.checked = false;
                } else {
                    checkIcon.setImageResource(R.drawable.btn_pic_checked);
                    item.checked = true;
                }
                checkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If every picture is checked, the click unchecks them all. Otherwise it
                        // checks all of them, including any already checked.
                        for (int i = 0; i < item.album.getPics().size(); i++) {
                            if (item.checked) {
                                checkedMap.put(item.album.getPics().get(i), false);

                            } else {
                                checkedMap.put(item.album.getPics().get(i), true);

                            }
                        }
                        selectionListener.showHint(getCheckedCount());
                        // A full refresh redraws the row checkers of this album to match the new
                        // map values.
                        notifyDataSetChanged();
                    }
                });
            }
            if (mode == MomentContract.STEP_PICK) {
                checkIcon.setVisibility(View.GONE);
                checkLayout.setOnClickListener(null);
            }
        }
    }

    public class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View footer) {
            super(footer);
        }
    }

    public class LineItem extends ListItem {

        /**
         * This counts only the non-null slots, from 1 to 4, and countPicsBefore uses it to find
         * flat indexes.
         */
        public int picCount = 0;

        public PicInfoDto pic1 = null;

        public PicInfoDto pic2 = null;

        public PicInfoDto pic3 = null;

        public PicInfoDto pic4 = null;

        public LineItem(PicInfoDto pic1, PicInfoDto pic2, PicInfoDto pic3, PicInfoDto pic4) {
            super();
            viewType = TYPE_LINE;
            this.pic1 = pic1;
            this.pic2 = pic2;
            this.pic3 = pic3;
            this.pic4 = pic4;
            picCount = 0;
            if (this.pic1 != null) {
                picCount++;
            }
            if (this.pic2 != null) {
                picCount++;
            }
            if (this.pic3 != null) {
                picCount++;
            }
            if (this.pic4 != null) {
                picCount++;
            }
        }
    }
}
