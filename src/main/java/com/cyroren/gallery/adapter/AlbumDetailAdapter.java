/*
 * Arranges an album's photos into a RecyclerView grid of rows holding one, two or three pictures,
 * and sizes each picture from its aspect ratio. A tap either opens the photo in a full-screen
 * browser or ticks it for selection. setAlbum sorts the album's photo list by image time, then
 * rebuildRows groups it into LayoutItem rows through buildRow, getSizeType and getLayoutType.
 * Later, onBindView turns each row into pixel sizes with layoutViews and attaches image
 * controllers and click handlers. Row building reads and updates previousType and bigToggle, so
 * rows are built in order from the first photo; selection lives in selectedPics, which is shared
 * with AlbumManager and reported back to the owning activity.
 */
package com.cyroren.gallery.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyroren.gallery.R;
import com.cyroren.gallery.activity.AlbumDetailActivity;
import com.cyroren.gallery.activity.PhotoBrowserActivity;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.DisplayUtils;
import com.cyroren.gallery.utils.GalleryUtils;
import com.cyroren.gallery.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Positions below the header count are header slots; every other position maps to one LayoutItem
 * in items, and each item is one visual row.
 */
public class AlbumDetailAdapter extends com.ecloud.pulltozoomview.RecyclerViewHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * One row of the grid: up to three photos in display order, the view type that picks the row
     * layout, the layoutType that picks cell proportions, and how many photos the row uses. count
     * must equal the photos actually shown, because getPhotoIndex sums counts to turn a row back
     * into an album index.
     */
    class LayoutItem {
        int type;// one, two, three three big type
        /**
         * Holds a LAYOUT_* value from getLayoutType. The one exception is the single photo split
         * off the last row, which gets SIZE_SQUARE. layoutViews turns this value into cell
         * proportions.
         */
        int layoutType;
        int count; // 1, 2 or 3
        /**
         * Slots past count stay null, except after the last-row split: there third keeps its photo
         * while count drops to 2, and the same photo also fills the new single row.
         */
        PicInfoDto first = null;
        PicInfoDto second = null;
        PicInfoDto third = null;

        /**
         * Debug text showing type, layoutType and count; the photo references are left out.
         */
        public String toString() {
            return "Type:" + type
                    + "  LayoutType:" + layoutType
                    + "    count:" + count;
        }
    }

    /**
     * Orders passed to sortPics. The comparator multiplies its result by this value, so 0 makes
     * every pair compare equal and -1 reverses the order that 1 gives.
     */
    public static final int SORT_DESC = -1;
    public static final int SORT_NONE = 0;
    public static final int SORT_ASC = 1;

    // Size Type
    public static final int SIZE_SQUARE = 6000;
    /**
     * SIZE_* classify one photo in getSizeType and are compared only for equality. SIZE_SQUARE
     * also ends up as the layoutType of a split last row, where it matches no LAYOUT_* value.
     */
    public static final int SIZE_TALL = 6001;
    public static final int SIZE_WIDE = 6002;

    /**
     * Compared with a two-photo row's layoutType to choose the first photo's controller flag. Its
     * value 2 equals LAYOUT_TALL, so a pair of tall photos is the case that passes false.
     */
    public static final int LAYOUT_HALF_PAIR = 2;

    // One photo occupies a row
    public static final int VIEW_TYPE_ONE = 3;

    // Two photos occupy a row
    public static final int VIEW_TYPE_TWO = 4;

    // Three same size photos occupy a row
    public static final int VIEW_TYPE_THREE_LINE = 5;

    // Three photos with one big photo occupy a row
    public static final int VIEW_TYPE_THREE_BIG_LEFT = 6;
    /**
     * A big row draws one photo across the width and height of two small cells plus a gutter;
     * buildRow alternates the big cell between left and right through bigToggle.
     */
    public static final int VIEW_TYPE_THREE_BIG_RIGHT = 7;

    // Layout types
    public static final int LAYOUT_NONE = 0;
    /**
     * LAYOUT_* name the size types of a pair's photos in order, so LAYOUT_TALL_WIDE is a tall
     * first photo and a wide second. The one-word values cover rows whose photos all share one
     * size type, and LAYOUT_NONE marks single-photo rows.
     */
    public static final int LAYOUT_SQUARE = 1;
    public static final int LAYOUT_TALL = 2;
    public static final int LAYOUT_WIDE = 3;
    public static final int LAYOUT_SQUARE_TALL = 4;
    public static final int LAYOUT_SQUARE_WIDE = 5;
    public static final int LAYOUT_TALL_SQUARE = 6;
    public static final int LAYOUT_TALL_WIDE = 7;
    public static final int LAYOUT_WIDE_SQUARE = 8;
    public static final int LAYOUT_WIDE_TALL = 9;

    /**
     * Row holders look up their image and checker views once, at creation. Every row layout uses
     * the same iv_one, iv_two, iv_three ids and the matching checker ids, so onBindView reaches
     * slots by position in the same way for every row type.
     */
    class ThreeLineHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageOne;
        SimpleDraweeView imageTwo;
        SimpleDraweeView imageThree;

        SimpleDraweeView checkOne;
        SimpleDraweeView checkTwo;
        SimpleDraweeView checkThree;

        public ThreeLineHolder(View itemView, int viewType) {
            super(itemView);
            this.imageOne = (SimpleDraweeView) itemView.findViewById(R.id.iv_one);
            this.imageTwo = (SimpleDraweeView) itemView.findViewById(R.id.iv_two);
            this.imageThree = (SimpleDraweeView) itemView.findViewById(R.id.iv_three);

            this.checkOne = (SimpleDraweeView) itemView.findViewById(R.id.iv_one_checker);
            this.checkTwo = (SimpleDraweeView) itemView.findViewById(R.id.iv_two_checker);
            this.checkThree = (SimpleDraweeView) itemView.findViewById(R.id.iv_three_checker);
        }
    }

    /**
     * Holder for a row with a single photo, which layoutViews sizes to the full cell width.
     */
    class OneHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageOne;

        SimpleDraweeView checkOne;

        public OneHolder(View itemView, int viewType) {
            super(itemView);
            this.imageOne = (SimpleDraweeView) itemView.findViewById(R.id.iv_one);
            this.checkOne = (SimpleDraweeView) itemView.findViewById(R.id.iv_one_checker);
        }
    }

    /**
     * Holder for a two-photo row; the widths of its two cells come from the row's layoutType.
     */
    class TwoHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageOne;
        SimpleDraweeView imageTwo;

        SimpleDraweeView checkOne;
        SimpleDraweeView checkTwo;

        public TwoHolder(View itemView, int viewType) {
            super(itemView);
            this.imageOne = (SimpleDraweeView) itemView.findViewById(R.id.iv_one);
            this.imageTwo = (SimpleDraweeView) itemView.findViewById(R.id.iv_two);

            this.checkOne = (SimpleDraweeView) itemView.findViewById(R.id.iv_one_checker);
            this.checkTwo = (SimpleDraweeView) itemView.findViewById(R.id.iv_two_checker);
        }
    }

    /**
     * Holder for a row whose first slot is the big cell and whose second and third slots are small
     * cells.
     */
    class ThreeBigLeftHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageOne;
        SimpleDraweeView imageTwo;
        SimpleDraweeView imageThree;

        SimpleDraweeView checkOne;
        SimpleDraweeView checkTwo;
        SimpleDraweeView checkThree;

        public ThreeBigLeftHolder(View itemView, int viewType) {
            super(itemView);
            this.imageOne = (SimpleDraweeView) itemView.findViewById(R.id.iv_one);
            this.imageTwo = (SimpleDraweeView) itemView.findViewById(R.id.iv_two);
            this.imageThree = (SimpleDraweeView) itemView.findViewById(R.id.iv_three);

            this.checkOne = (SimpleDraweeView) itemView.findViewById(R.id.iv_one_checker);
            this.checkTwo = (SimpleDraweeView) itemView.findViewById(R.id.iv_two_checker);
            this.checkThree = (SimpleDraweeView) itemView.findViewById(R.id.iv_three_checker);
        }
    }

    /**
     * Holder for a row whose first two slots are small cells and whose third slot is the big cell.
     */
    class ThreeBigRightHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageOne;
        SimpleDraweeView imageTwo;
        SimpleDraweeView imageThree;

        SimpleDraweeView checkOne;
        SimpleDraweeView checkTwo;
        SimpleDraweeView checkThree;

        public ThreeBigRightHolder(View itemView, int viewType) {
            super(itemView);
            this.imageOne = (SimpleDraweeView) itemView.findViewById(R.id.iv_one);
            this.imageTwo = (SimpleDraweeView) itemView.findViewById(R.id.iv_two);
            this.imageThree = (SimpleDraweeView) itemView.findViewById(R.id.iv_three);

            this.checkOne = (SimpleDraweeView) itemView.findViewById(R.id.iv_one_checker);
            this.checkTwo = (SimpleDraweeView) itemView.findViewById(R.id.iv_two_checker);
            this.checkThree = (SimpleDraweeView) itemView.findViewById(R.id.iv_three_checker);
        }
    }

    /**
     * Type of the row built just before; buildRow reads it to decide whether three same-size
     * photos become a plain line or a big row. rebuildRows does not reset it, so the first row of
     * a rebuild sees the last type of the previous build, or 2 on the first build.
     */
    private int previousType = 2;
    /**
     * Side used by the most recent big row. rebuildRows resets it to right, so the first big row
     * of each build goes on the left and later big rows alternate.
     */
    private int bigToggle = VIEW_TYPE_THREE_BIG_RIGHT;
    /**
     * The owning screen: used for toasts, the selection count view and the selection callbacks,
     * and as the context that starts the photo browser.
     */
    private AlbumDetailActivity activity;
    /**
     * Rows built by rebuildRows, in display order; getCount, getItemViewType and onBindView all
     * read it.
     */
    private List<LayoutItem> items;
    /**
     * Optional hook called at the start of every onBindView, before the row's own binding.
     */
    private ItemBindListener mListener;

    /**
     * Screen width in pixels, read once in the constructor; later size changes are not picked up
     * by this adapter.
     */
    private int screenWidth = 0;
    /**
     * Usable row width: the screen width minus edgePaddingDp in pixels. For a 1080 px screen where
     * 8 dp is 24 px, this is 1056. Every row type derives its cell sizes from it.
     */
    private int cellSize = 0;
    /**
     * Space in pixels between cells, from 4 dp. Rows subtract one gutter for each extra cell, e.g.
     * cellSize minus two gutters for three cells across.
     */
    private int gutter = 0;
    /**
     * Only the constructor reads this, so changing it later resizes nothing.
     */
    private int edgePaddingDp = 8;

    // 1: tapping a photo opens the browser, 0: tapping a photo toggles its selection
    public int mode = 1;
    /**
     * Extra top margin in pixels, given only to the cells of row 0 so the first row clears the
     * header. Set it before binding, since rows already bound keep their old params.
     */
    public int headerTopMargin = 0;

    // Album state
    private AlbumDto album;

    /**
     * Selection state keyed by photo, where true means selected. Deselecting stores false instead
     * of removing the entry, so only true values count. getSelectionMap returns this map itself,
     * and the same reference is passed to AlbumManager before the browser opens.
     */
    private HashMap<PicInfoDto, Boolean> selectedPics = null;

    /**
     * Builds a new list on each call from the entries marked true. The list follows the map's
     * iteration order, which comes from hashing, not album order.
     */
    public List<PicInfoDto> getSelectedPics() {
        List<PicInfoDto> list = new ArrayList<PicInfoDto>();
        for (Map.Entry<PicInfoDto, Boolean> entry : selectedPics.entrySet()) {
            PicInfoDto pid = entry.getKey();
            Boolean checked = entry.getValue();
            if (checked) {
                list.add(pid);
            }
        }
        return list;
    }

    /**
     * Counts by building the filtered list, so each call walks the whole map.
     */
    public int getSelectedCount() {
        return getSelectedPics().size();
    }

    public HashMap<PicInfoDto, Boolean> getSelectionMap() {
        return selectedPics;
    }

    /**
     * Called with each holder and the position passed to onBindView, before the adapter fills that
     * row.
     */
    public static interface ItemBindListener {
        public void onBind(RecyclerView.ViewHolder holder, int position);
    }

    public void setBindListener(ItemBindListener listener) {
        mListener = listener;
    }


    /**
     * Measures the screen once and derives cellSize and gutter from it. The row list and the
     * selection map start empty, so nothing shows until setAlbum is called.
     */
    public AlbumDetailAdapter(AlbumDetailActivity act) {
        super(act);
        this.activity = act;
        screenWidth = DisplayUtils.getScreenSize(act).x;
        cellSize = screenWidth - DisplayUtils.dp2px(act, edgePaddingDp);
        gutter = DisplayUtils.dp2px(act, 4.0F);
        items = new ArrayList<>();
        selectedPics = new HashMap<>();
    }

    /**
     * Sorts the album's own photo list in place by getImageTime, so the album passed to setAlbum
     * is reordered as well. With order 1, compare returns -1 when the first photo has the larger
     * time: for times 5 and 9, the photo with 9 comes first. With -1, the photo with 5 comes
     * first. With 0, every pair is equal and the list keeps its order. A null list or an order
     * outside -1..1 skips sorting.
     */
    private void sortPics(final int order) {
        if (this.album != null) {
            List<PicInfoDto> pics = this.album.getPics();
            if (pics != null && order <= 1 && order >= -1) {
                Collections.sort(pics, new Comparator<PicInfoDto>() {
                    public int compare(PicInfoDto obj1, PicInfoDto obj2) {
                        return this.compareImageTime(obj1, obj2);
                    }

                    public int compareImageTime(PicInfoDto item1, PicInfoDto item2) {
                        return item1.getImageTime() > item2.getImageTime() ? order * -1 :
                                (item1.getImageTime() == item2.getImageTime() ? 0 : order * 1);
                    }
                });
            }
        }
    }


    /**
     * 传入album参数
     */
    public void setAlbum(AlbumDto album, boolean isFirst) {
        // The album must be non-null, because rebuildRows reads album.getPics() without a check.
        // The rows are replaced entirely, but selectedPics is kept, so earlier selections stay in
        // the map.
        this.album = album;

        // The first call sorts with SORT_ASC and any later call with SORT_DESC; the resulting
        // directions are as traced in sortPics.
        if (isFirst) {
            this.sortPics(SORT_ASC);
        } else {
            this.sortPics(SORT_DESC);
        }
        // Sorting has to finish first: rows take photos in list order, and getPhotoIndex maps a
        // row back to an index in the sorted list.
        rebuildRows();
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // Counts rows, not photos; each row holds one to three photos.
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Header positions come first and report type 0, which matches no row type. Later
        // positions are shifted back by the header count to index items. onBindView, by contrast,
        // indexes items with the position it is given, without a shift.
        int headerCount = getHeaderCount();
        if (position < headerCount) {
            // This section is part of the header view
            return 0;
        }
        return items.get(position - headerCount).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        // Inflates the row layout for the view type; any value outside 3..7, including the
        // header's 0, returns null.
        RecyclerView.ViewHolder holder = null;
        // choose the row layout by view type
        if (VIEW_TYPE_ONE == viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_album_detail_one, parent, false);
            holder = new OneHolder(itemView, viewType);
        } else if (VIEW_TYPE_TWO == viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_album_detail_two, parent, false);
            holder = new TwoHolder(itemView, viewType);
        } else if (VIEW_TYPE_THREE_LINE == viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_album_detail_three_one_line, parent, false);
            holder = new ThreeLineHolder(itemView, viewType);
        } else if (VIEW_TYPE_THREE_BIG_LEFT == viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_album_detail_three_big_left, parent, false);
            holder = new ThreeBigLeftHolder(itemView, viewType);
        } else if (VIEW_TYPE_THREE_BIG_RIGHT == viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_album_detail_three_big_right, parent, false);
            holder = new ThreeBigRightHolder(itemView, viewType);
        }
        return holder;
    }

    /**
     * 通过行数获取当前位置
     */
    public int getPhotoIndex(int position) {
        // Sums the photo counts of all rows before the given row to get the album index of that
        // row's first photo. With rows holding 2, 3 and 1 photos, row 2 starts at index 5. This
        // holds only while each row's count equals the photos it shows, and it walks all earlier
        // rows on each call.
        int pos = 0;
        for (int i = 0; i < position; i++) {
            pos += items.get(i).count;
        }
        return pos;
    }

    /**
     * 更新选中状态
     */
    private void updateCheckState(PicInfoDto pic, SimpleDraweeView checkView) {
        // A missing entry and false both draw the unchecked image, so a photo that was never
        // touched needs no map entry.
        Boolean checked = selectedPics.get(pic);
        if (checked == null || !checked) {
            checkView.setBackgroundResource(R.drawable.btn_pic_uncheck);
        } else {
            checkView.setBackgroundResource(R.drawable.btn_pic_checked);
        }
    }

    private void toggleSelection(PicInfoDto pic, SimpleDraweeView checkView) {
        // Selecting first checks canSelectMore, and deselecting first checks canDeselect. When a
        // limit blocks, a toast is shown, and the map, the checker image and the activity are all
        // left unchanged.
        Boolean checked = selectedPics.get(pic);
        if (checked == null || !checked) {
            if (!canSelectMore()) {
                ToastUtils.showCustomToast(activity, activity.getResources().getString(R.string.add_video_over_num_hint));
                return;
            }
            selectedPics.put(pic, true);
            checkView.setBackgroundResource(R.drawable.btn_pic_checked);
        } else {
            if (!canDeselect()) {
                ToastUtils.showCustomToast(activity, activity.getResources().getString(R.string.add_video_less_num_hint));
                return;
            }
            selectedPics.put(pic, false);
            checkView.setBackgroundResource(R.drawable.btn_pic_uncheck);
        }

        // A non-empty list goes to onPicsSelected; a null or empty one goes to
        // onNoPicsSelected.
        List<PicInfoDto> videoPics = activity.getSelectedPics();
        if (videoPics != null) {
            if (videoPics.size() > 0) {
                activity.onPicsSelected();
            } else {
                activity.onNoPicsSelected();
            }
        } else {
            activity.onNoPicsSelected();
        }

        // The counter shows this adapter's count of true entries in selectedPics, while the
        // callback choice above uses the activity's own list.
        this.activity.getCountView().setCount(getSelectedCount());
    }

    /**
     * The limits apply only while activity.mode is 1003, and they count the list from
     * getSelectedPics, not selectedPics. Outside that mode the list is never read, so it may be
     * null.
     */
    private boolean canSelectMore() {
        List<PicInfoDto> videoPics = activity.getSelectedPics();
        // Example: with 15 photos already in the list in that mode, adding a sixteenth is refused.
        return !(activity.mode == AlbumDetailActivity.MODE_SELECT_PHOTO && videoPics.size() >= 15);
    }

    private boolean canDeselect() {
        List<PicInfoDto> videoPics = activity.getSelectedPics();
        // With 3 or fewer photos in the list in that mode, every deselection is refused.
        return !(activity.mode == AlbumDetailActivity.MODE_SELECT_PHOTO && videoPics.size() <= 3);
    }


    @Override
    public void onBindView(RecyclerView.ViewHolder holder, final int position) {
        // The listener runs before the row's views are sized, so layoutViews below replaces any
        // layout params it sets on the image views.
        if (mListener != null) {
            mListener.onBind(holder, position);
        }
        // The row's type picks the holder cast. It has to agree with the type getItemViewType
        // reported when the holder was created, or the cast fails.
        final int holderViewType = items.get(position).type;
        int layoutType = items.get(position).layoutType;

        if (holderViewType == VIEW_TYPE_ONE) {
            final OneHolder holderPointer = (OneHolder) holder;
            layoutViews(holderPointer.imageOne, null, null, holderViewType, layoutType, position);
            DraweeController draweeController = GalleryUtils.buildController(items.get(position).first, false, 1000, holder);
            holderPointer.imageOne.setController(draweeController);

            // Each click handler captures this bind's position and reads the album index through
            // getPhotoIndex at click time. In mode 1, the album and the selection map are stored
            // in AlbumManager before the browser starts at that index; in mode 0, the photo's
            // selection toggles. Any other mode value ignores the click.
            holderPointer.imageOne.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = getPhotoIndex(position);

                    if (mode == 1) {
                        AlbumManager.getInstance().setCurrentAlbum(album);
                        AlbumManager.getInstance().setAlbumCheckedMap(selectedPics);
                        PhotoBrowserActivity.startAtPosition(activity, album, index, false);
                    }
                    if (mode == 0) {
                        toggleSelection(items.get(position).first, holderPointer.checkOne);
                    }
                }
            });

            // The checker image is refreshed on every bind, because holders are recycled between
            // rows and would otherwise keep another photo's state.
            updateCheckState(items.get(position).first, holderPointer.checkOne);

            // Visibility is set only for modes 1 and 0; with any other mode, the checker keeps
            // whatever visibility the recycled view had.
            if (mode == 1) {
                holderPointer.checkOne.setVisibility(View.GONE);
            }
            if (mode == 0) {
                holderPointer.checkOne.setVisibility(View.VISIBLE);
            }
        }

        if (holderViewType == VIEW_TYPE_TWO) {
            final TwoHolder holderPointer = (TwoHolder) holder;

            // layoutViews runs before the controllers are attached, so each image view already has
            // this row's size when its controller is set.
            layoutViews(holderPointer.imageOne, holderPointer.imageTwo, null, holderViewType, layoutType, position);

            // Only the first photo's flag depends on the layout: it is false for layoutType 2, a
            // pair of tall photos. The second photo always passes true.
            DraweeController draweeController = GalleryUtils.buildController(items.get(position).first, (LAYOUT_HALF_PAIR != items.get(position).layoutType), 500, holder);
            holderPointer.imageOne.setController(draweeController);

            holderPointer.imageOne.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = getPhotoIndex(position);
                    if (mode == 1) {
                        AlbumManager.getInstance().setCurrentAlbum(album);
                        AlbumManager.getInstance().setAlbumCheckedMap(selectedPics);
                        PhotoBrowserActivity.startAtPosition(activity, album, index, false);

                    }
                    if (mode == 0) {
                        toggleSelection(items.get(position).first, holderPointer.checkOne);
                    }
                }
            });


            DraweeController draweeControllerTwo = GalleryUtils.buildController(items.get(position).second, true, 500, holder);
            holderPointer.imageTwo.setController(draweeControllerTwo);

            holderPointer.imageTwo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The second slot is one past the row's first index, e.g. index 6 when the row
                    // starts at 5.
                    int index = getPhotoIndex(position) + 1;
                    if (mode == 1) {
                        AlbumManager.getInstance().setCurrentAlbum(album);
                        AlbumManager.getInstance().setAlbumCheckedMap(selectedPics);
                        PhotoBrowserActivity.startAtPosition(activity, album, index, false);
                    }
                    if (mode == 0) {
                        toggleSelection(items.get(position).second, holderPointer.checkTwo);
                    }
                }
            });

            // Both checkers are refreshed, because a recycled holder may have shown a different
            // pair.
            updateCheckState(items.get(position).first, holderPointer.checkOne);
            updateCheckState(items.get(position).second, holderPointer.checkTwo);


            if (mode == 1) {
                holderPointer.checkOne.setVisibility(View.GONE);
                holderPointer.checkTwo.setVisibility(View.GONE);
            }
            if (mode == 0) {
                holderPointer.checkOne.setVisibility(View.VISIBLE);
                holderPointer.checkTwo.setVisibility(View.VISIBLE);
            }
        }

        if (holderViewType == VIEW_TYPE_THREE_LINE) {
            final ThreeLineHolder holderPointer = (ThreeLineHolder) holder;
            // Three-line rows give every slot the same size, and the index offsets 0, 1 and 2
            // follow slot order.
            layoutViews(holderPointer.imageOne, holderPointer.imageTwo, holderPointer.imageThree, holderViewType, layoutType, position);
            DraweeController draweeControllerOne = GalleryUtils.buildController(items.get(position).first, true, 500, holder);
            holderPointer.imageOne.setController(draweeControllerOne);

            holderPointer.imageOne.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = getPhotoIndex(position);
                    if (mode == 1) {
                        AlbumManager.getInstance().setCurrentAlbum(album);
                        AlbumManager.getInstance().setAlbumCheckedMap(selectedPics);
                        PhotoBrowserActivity.startAtPosition(activity, album, index, false);
                    }
                    if (mode == 0) {
                        toggleSelection(items.get(position).first, holderPointer.checkOne);
                    }
                }
            });

            DraweeController draweeControllerTwo = GalleryUtils.buildController(items.get(position).second, true, 500, holder);
            holderPointer.imageTwo.setController(draweeControllerTwo);

            holderPointer.imageTwo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = getPhotoIndex(position) + 1;
                    if (mode == 1) {
                        AlbumManager.getInstance().setCurrentAlbum(album);
                        AlbumManager.getInstance().setAlbumCheckedMap(selectedPics);
                        PhotoBrowserActivity.startAtPosition(activity, album, index, false);
                    }
                    if (mode == 0) {
                        toggleSelection(items.get(position).second, holderPointer.checkTwo);
                    }
                }
            });

            DraweeController draweeControllerThree = GalleryUtils.buildController(items.get(position).third, true, 500, holder);
            holderPointer.imageThree.setController(draweeControllerThree);

            holderPointer.imageThree.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The third slot is two past the row's first index, so a row starting at 5
                    // opens index 7 here.
                    int index = getPhotoIndex(position) + 2;
                    if (mode == 1) {
                        AlbumManager.getInstance().setCurrentAlbum(album);
                        AlbumManager.getInstance().setAlbumCheckedMap(selectedPics);
                        PhotoBrowserActivity.startAtPosition(activity, album, index, false);
                    }
                    if (mode == 0) {
                        toggleSelection(items.get(position).third, holderPointer.checkThree);
                    }
                }
            });

            updateCheckState(items.get(position).first, holderPointer.checkOne);
            updateCheckState(items.get(position).second, holderPointer.checkTwo);
            updateCheckState(items.get(position).third, holderPointer.checkThree);


            if (mode == 1) {
                holderPointer.checkOne.setVisibility(View.GONE);
                holderPointer.checkTwo.setVisibility(View.GONE);
                holderPointer.checkThree.setVisibility(View.GONE);
            }
            if (mode == 0) {
                holderPointer.checkOne.setVisibility(View.VISIBLE);
                holderPointer.checkTwo.setVisibility(View.VISIBLE);
                holderPointer.checkThree.setVisibility(View.VISIBLE);
            }
        }

        // Big-left rows pass false for the first slot's controller, which is the big cell, and
        // true for the two small cells. Indexes still follow slot order, so the big cell shows the
        // earliest of the three photos.
        if (holderViewType == VIEW_TYPE_THREE_BIG_LEFT) {
            final ThreeBigLeftHolder holderPointer = (ThreeBigLeftHolder) holder;
            layoutViews(holderPointer.imageOne, holderPointer.imageTwo, holderPointer.imageThree, holderViewType, layoutType, position);
            DraweeController draweeControllerOne = GalleryUtils.buildController(items.get(position).first, false, 500, holder);
            holderPointer.imageOne.setController(draweeControllerOne);

            holderPointer.imageOne.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = getPhotoIndex(position);
                    if (mode == 1) {
                        AlbumManager.getInstance().setCurrentAlbum(album);
                        AlbumManager.getInstance().setAlbumCheckedMap(selectedPics);
                        PhotoBrowserActivity.startAtPosition(activity, album, index, false);
                    }
                    if (mode == 0) {
                        toggleSelection(items.get(position).first, holderPointer.checkOne);
                    }
                }
            });

            DraweeController draweeControllerTwo = GalleryUtils.buildController(items.get(position).second, true, 500, holder);
            holderPointer.imageTwo.setController(draweeControllerTwo);

            holderPointer.imageTwo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = getPhotoIndex(position) + 1;
                    if (mode == 1) {
                        AlbumManager.getInstance().setCurrentAlbum(album);
                        AlbumManager.getInstance().setAlbumCheckedMap(selectedPics);
                        PhotoBrowserActivity.startAtPosition(activity, album, index, false);
                    }
                    if (mode == 0) {
                        toggleSelection(items.get(position).second, holderPointer.checkTwo);
                    }
                }
            });

            DraweeController draweeControllerThree = GalleryUtils.buildController(items.get(position).third, true, 500, holder);
            holderPointer.imageThree.setController(draweeControllerThree);

            holderPointer.imageThree.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = getPhotoIndex(position) + 2;
                    if (mode == 1) {
                        AlbumManager.getInstance().setCurrentAlbum(album);
                        AlbumManager.getInstance().setAlbumCheckedMap(selectedPics);
                        PhotoBrowserActivity.startAtPosition(activity, album, index, false);
                    }
                    if (mode == 0) {
                        toggleSelection(items.get(position).third, holderPointer.checkThree);
                    }
                }
            });

            updateCheckState(items.get(position).first, holderPointer.checkOne);
            updateCheckState(items.get(position).second, holderPointer.checkTwo);
            updateCheckState(items.get(position).third, holderPointer.checkThree);

            if (mode == 1) {
                holderPointer.checkOne.setVisibility(View.GONE);
                holderPointer.checkTwo.setVisibility(View.GONE);
                holderPointer.checkThree.setVisibility(View.GONE);
            }
            if (mode == 0) {
                holderPointer.checkOne.setVisibility(View.VISIBLE);
                holderPointer.checkTwo.setVisibility(View.VISIBLE);
                holderPointer.checkThree.setVisibility(View.VISIBLE);
            }

        }

        // In big-right rows the false flag moves to the third slot, which is the big cell here, so
        // the big photo is the last of the three in album order.
        if (holderViewType == VIEW_TYPE_THREE_BIG_RIGHT) {
            final ThreeBigRightHolder holderPointer = (ThreeBigRightHolder) holder;
            layoutViews(holderPointer.imageOne, holderPointer.imageTwo, holderPointer.imageThree, holderViewType, layoutType, position);
            DraweeController draweeControllerOne = GalleryUtils.buildController(items.get(position).first, true, 500, holder);
            holderPointer.imageOne.setController(draweeControllerOne);

            holderPointer.imageOne.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = getPhotoIndex(position);

                    if (mode == 1) {
                        AlbumManager.getInstance().setCurrentAlbum(album);
                        AlbumManager.getInstance().setAlbumCheckedMap(selectedPics);
                        PhotoBrowserActivity.startAtPosition(activity, album, index, false);
                    }
                    if (mode == 0) {
                        toggleSelection(items.get(position).first, holderPointer.checkOne);
                    }
                }
            });

            DraweeController draweeControllerTwo = GalleryUtils.buildController(items.get(position).second, true, 500, holder);
            holderPointer.imageTwo.setController(draweeControllerTwo);

            holderPointer.imageTwo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = getPhotoIndex(position) + 1;

                    if (mode == 1) {
                        AlbumManager.getInstance().setCurrentAlbum(album);
                        AlbumManager.getInstance().setAlbumCheckedMap(selectedPics);
                        PhotoBrowserActivity.startAtPosition(activity, album, index, false);
                    }
                    if (mode == 0) {
                        toggleSelection(items.get(position).second, holderPointer.checkTwo);
                    }
                }
            });

            DraweeController draweeControllerThree = GalleryUtils.buildController(items.get(position).third, false, 500, holder);
            holderPointer.imageThree.setController(draweeControllerThree);

            holderPointer.imageThree.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = getPhotoIndex(position) + 2;
                    if (mode == 1) {
                        AlbumManager.getInstance().setCurrentAlbum(album);
                        AlbumManager.getInstance().setAlbumCheckedMap(selectedPics);
                        PhotoBrowserActivity.startAtPosition(activity, album, index, false);
                    }
                    if (mode == 0) {
                        toggleSelection(items.get(position).third, holderPointer.checkThree);
                    }
                }
            });
            updateCheckState(items.get(position).first, holderPointer.checkOne);
            updateCheckState(items.get(position).second, holderPointer.checkTwo);
            updateCheckState(items.get(position).third, holderPointer.checkThree);

            if (mode == 1) {
                holderPointer.checkOne.setVisibility(View.GONE);
                holderPointer.checkTwo.setVisibility(View.GONE);
                holderPointer.checkThree.setVisibility(View.GONE);
            }
            if (mode == 0) {
                holderPointer.checkOne.setVisibility(View.VISIBLE);
                holderPointer.checkTwo.setVisibility(View.VISIBLE);
                holderPointer.checkThree.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Classifies a photo by height over width: below 0.9 is wide, 0.9 up to 1.1 is square, and 1.1
     * or more is tall. A photo 4000 wide and 3000 high gives 0.75, so it is wide; 3000 wide and
     * 4000 high gives 1.33, so it is tall. A zero width or a negative ratio leaves it square.
     */
    private int getSizeType(PicInfoDto pic) {
        int sizeType = SIZE_SQUARE;
        if (pic.getWidth() != 0) {
            float ratio = (float) pic.getHeight() / (float) pic.getWidth();
            if (ratio >= 0 && ratio < 0.9f) {
                sizeType = SIZE_WIDE;
            } else if (ratio >= 0.9f && ratio < 1.1f) {
                sizeType = SIZE_SQUARE;
            } else if (ratio >= 1.1f) {
                sizeType = SIZE_TALL;
            }
        }
        return sizeType;
    }

    /**
     * Build layout structure
     */
    private void rebuildRows() {
        // Resetting bigToggle here makes the first big row of every build go on the left.
        this.bigToggle = VIEW_TYPE_THREE_BIG_RIGHT;
        List<PicInfoDto> pics = album.getPics();
        items.clear();
        if (pics != null && pics.size() > 0) {
            // Each pass offers up to three photos starting at i, and buildRow decides how many the
            // row takes. On a first build with ten square photos, the rows come out as line,
            // big-left, line, then a single for the tenth photo.
            for (int i = 0; i < pics.size(); i++) {
                PicInfoDto first = null;
                PicInfoDto second = null;
                PicInfoDto third = null;

                first = pics.get(i);
                if (i + 1 < pics.size()) {
                    second = pics.get(i + 1);
                }

                if (i + 2 < pics.size()) {
                    third = pics.get(i + 2);
                }

                LayoutItem item = buildRow(first, second, third);

                // Move index
                i += item.count - 1;
                // i was advanced above by count - 1, so together with the loop's i++ it moves past
                // exactly the row's photos. previousType is recorded before the next buildRow call
                // reads it.
                previousType = item.type;
                items.add(item);
            }

            // small albums: rows of two photos, then the rest one per row
            final int len = pics.size();
            // For six or fewer photos, the rows built above are thrown away and rebuilt as pairs
            // followed by singles.
            if (len <= 6) {
                List<LayoutItem> newItems = new ArrayList<>();

                //parse two
                int pairEnd = (len % 2 == 0) ? (len - 2) : (len - 1);
                // With len 5, pairEnd is 4, giving pairs (0,1) and (2,3) and then photo 4 alone. With
                // len 6 it is also 4, so photos 4 and 5 each get their own row. With one or two
                // photos there are no pair rows at all.
                for (int i = 0; i < pairEnd; i++) {
                    LayoutItem item = new LayoutItem();
                    item.type = VIEW_TYPE_TWO;
                    item.count = 2;
                    item.first = pics.get(i);
                    item.second = pics.get(i + 1);
                    // A pair row gets the LAYOUT_* combination of its two photos' size types.
                    item.layoutType = getLayoutType(item);
                    // This increment and the loop's own i++ together advance two photos per pair.
                    i++;
                    newItems.add(item);
                }

                //parse one
                int singleStart = len - ((len % 2 == 0) ? 2 : 1);
                // Starts right after the last paired photo, so every photo lands in exactly one
                // row. With len 2, singleStart is 0 and both photos are shown singly.
                for (int i = singleStart; i < len; i++) {
                    LayoutItem item = new LayoutItem();
                    item.type = VIEW_TYPE_ONE;
                    item.count = 1;
                    item.first = pics.get(i);
                    item.layoutType = getLayoutType(item);
                    // After this branch, previousType is VIEW_TYPE_ONE.
                    previousType = item.type;
                    newItems.add(item);
                }

                // Replaces the rows from the main pass, so with six or fewer photos no three-photo
                // row exists and the split below never applies.
                items.clear();
                items.addAll(newItems);
            }

            // a last row of three same size photos is split into a row of two and a single row
            LayoutItem endItem = items.get(items.size() - 1);
            // items is non-empty here because pics held at least one photo. Only albums of seven
            // or more photos can end with a three-line row.
            if (endItem.type == VIEW_TYPE_THREE_LINE) {
                LayoutItem item = new LayoutItem();
                item.type = VIEW_TYPE_ONE;
                item.count = 1;
                // SIZE_SQUARE is not a LAYOUT_* value, and the single-row branch of layoutViews
                // does not use the layoutType's ratio, so this value changes nothing there.
                item.layoutType = SIZE_SQUARE;
                item.first = endItem.third;
                // endItem keeps its layoutType from the three-line row. Since all three photos
                // shared a size type, that is LAYOUT_SQUARE, LAYOUT_TALL or LAYOUT_WIDE, the same
                // value getLayoutType would give the pair. Its third field still holds the moved
                // photo, but count 2 keeps getPhotoIndex correct.
                endItem.count = 2;
                endItem.type = VIEW_TYPE_TWO;
                items.add(item);
            }

        }
    }

    /**
     * 构建一行的样式
     */
    private LayoutItem buildRow(PicInfoDto first, PicInfoDto second, PicInfoDto third) {
        // Cases are checked in order. Fewer than two photos gives a single row, exactly two gives
        // a pair, and three of one size type gives a three-photo row. Otherwise it is a pair of
        // the first two, and the third photo starts the next row. Example: square, square, tall
        // gives a pair of squares, and the tall photo is offered first on the next pass.
        LayoutItem item = new LayoutItem();
        if (second == null) {
            // Show one photo in the row
            item.first = first;
            item.second = null;
            item.third = null;
            item.count = 1;
            item.type = VIEW_TYPE_ONE;
            item.layoutType = getLayoutType(item);
        } else if (third == null) {
            item.first = first;
            item.second = second;
            item.third = null;
            item.count = 2;
            item.type = VIEW_TYPE_TWO;
            item.layoutType = getLayoutType(item);
        } else if (getSizeType(first) == getSizeType(second) && getSizeType(first) == getSizeType(third)) {
            item.first = first;
            item.second = second;
            item.third = third;
            item.count = 3;
            // Right after a plain line, three same-size photos become a big row on the side
            // opposite the last big row; after any other row they become a plain line. A run of
            // same-size photos therefore goes line, big-left, line, big-right.
            if (previousType == VIEW_TYPE_THREE_LINE) {
                if (this.bigToggle == VIEW_TYPE_THREE_BIG_RIGHT) {
                    item.type = VIEW_TYPE_THREE_BIG_LEFT;
                    this.bigToggle = VIEW_TYPE_THREE_BIG_LEFT;
                } else if (this.bigToggle == VIEW_TYPE_THREE_BIG_LEFT) {
                    item.type = VIEW_TYPE_THREE_BIG_RIGHT;
                    this.bigToggle = VIEW_TYPE_THREE_BIG_RIGHT;
                }
            } else {
                item.type = VIEW_TYPE_THREE_LINE;
            }
            item.layoutType = getLayoutType(item);
        } else {
            item.first = first;
            item.second = second;
            item.third = null;
            item.count = 2;
            item.type = VIEW_TYPE_TWO;
            item.layoutType = getLayoutType(item);
        }
        return item;
    }

    /**
     * 通过三种类型来匹配样式
     */
    private int getLayoutType(LayoutItem item) {
        // View One Two
        if (item.type == VIEW_TYPE_ONE) {
            // Single rows need no proportions, because layoutViews sizes them from the photo's own
            // dimensions.
            return LAYOUT_NONE;
        }

        // Pair rows combine both size types. Each of the nine combinations returns a value, and
        // same-type pairs reuse LAYOUT_SQUARE, LAYOUT_TALL and LAYOUT_WIDE.
        if (item.type == VIEW_TYPE_TWO) {
            int first = getSizeType(item.first);
            int second = getSizeType(item.second);

            if (first == SIZE_SQUARE) {
                if (second == SIZE_SQUARE) {
                    return LAYOUT_SQUARE;
                }
                if (second == SIZE_TALL) {
                    return LAYOUT_SQUARE_TALL;
                }
                if (second == SIZE_WIDE) {
                    return LAYOUT_SQUARE_WIDE;
                }
            }
            if (first == SIZE_TALL) {
                if (second == SIZE_SQUARE) {
                    return LAYOUT_TALL_SQUARE;
                }
                if (second == SIZE_TALL) {
                    return LAYOUT_TALL;
                }
                if (second == SIZE_WIDE) {
                    return LAYOUT_TALL_WIDE;
                }
            }

            if (first == SIZE_WIDE) {
                if (second == SIZE_SQUARE) {
                    return LAYOUT_WIDE_SQUARE;
                }
                if (second == SIZE_TALL) {
                    return LAYOUT_WIDE_TALL;
                }
                if (second == SIZE_WIDE) {
                    return LAYOUT_WIDE;
                }
            }
        }

        // view three line big_left big_right
        if (item.type == VIEW_TYPE_THREE_LINE || item.type == VIEW_TYPE_THREE_BIG_RIGHT || item.type == VIEW_TYPE_THREE_BIG_LEFT) {
            int first = this.getSizeType(item.first);
            // The first photo alone decides the row, since all three share a size type.
            if (first == SIZE_SQUARE) {
                return LAYOUT_SQUARE;
            }
            if (first == SIZE_TALL) {
                return LAYOUT_TALL;
            }

            if (first == SIZE_WIDE) {
                return LAYOUT_WIDE;
            }
        }

        // Reached only when the type is none of the five row types.
        return -1;
    }

    /**
     * 通过layout_type决定每个子项的宽度和高度
     */
    private void layoutViews(SimpleDraweeView one, SimpleDraweeView two, SimpleDraweeView three,
                             int holderViewType, int layoutType, int position) {

        // Height over width for cells in rows whose photos share one size type: 1 for square, 1.5
        // for tall, 2/3 for wide. Any other layoutType keeps 1.
        float ratio = 1;

        if (layoutType == LAYOUT_SQUARE) {
            ratio = 1;
        }
        if (layoutType == LAYOUT_TALL) {
            ratio = 3f / 2f;
        }
        if (layoutType == LAYOUT_WIDE) {
            ratio = 2f / 3f;
        }

        // New params on each bind, so no margins from an earlier row carry over. Slots not set
        // below keep MATCH_PARENT.
        RelativeLayout.LayoutParams paramsOne = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams paramsTwo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams paramsThree = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        if (holderViewType == VIEW_TYPE_ONE) {
            // Single rows span cellSize, and the height follows the photo. Example: cellSize 1056
            // and a photo 4000 wide by 3000 high give a height of 1056 * 3000 / 4000 = 792.
            paramsOne.width = cellSize;
            paramsOne.height = cellSize;
            paramsOne.leftMargin = gutter;
            //根据当前图片的宽度,得到尺寸
            if (album != null && album.getPics() != null && album.getPics().size() > 0) {
                // Fallback ratio from the view's current size. A view not yet laid out reports 0
                // by 0, so the ratio stays 1 and the cell becomes square.
                int imageWidth = one.getWidth();
                int imageHeight = one.getHeight();
                float imageRatio = 1;
                if (imageWidth != 0) {
                    imageRatio = (float) imageHeight / (float) imageWidth;
                }
                // Any exception while reading the row, such as a null photo, falls back to the
                // view-based ratio.
                try {
                    PicInfoDto pic = items.get(position).first;
                    paramsOne.width = cellSize;
                    if (pic.getHeight() != 0 && pic.getWidth() != 0) {
                        paramsOne.height = cellSize * pic.getHeight() / (pic.getWidth());
                    } else {
                        paramsOne.width = cellSize;
                        paramsOne.height = (int) (imageRatio * cellSize);
                    }
                } catch (Exception e) {
                    paramsOne.width = cellSize;
                    paramsOne.height = (int) (imageRatio * cellSize);
                }
            }
            // Only the first content row receives headerTopMargin.
            if (position == 0) {
                paramsOne.topMargin = headerTopMargin;
            }
        }

        if (holderViewType == VIEW_TYPE_TWO) {
            // One gutter separates two cells, so the pair shares cellSize minus one gutter. Mixed
            // pairs share one height so the row lines up: with size 1044, LAYOUT_SQUARE_TALL gives
            // a 626 square and a tall cell 417 wide, both 626 high.
            int size = cellSize - gutter;
            int widthOne = 0;
            int widthTwo = 0;
            int widthPublic = 0;
            if (layoutType == LAYOUT_SQUARE_TALL) {
                widthOne = size * 3 / 5;
                widthTwo = size * 2 / 5;
                widthPublic = widthOne;
            }
            if (layoutType == LAYOUT_SQUARE_WIDE) {
                widthOne = size * 2 / 5;
                widthTwo = size * 3 / 5;
                widthPublic = widthOne;
            }
            if (layoutType == LAYOUT_TALL_SQUARE) {
                widthOne = size * 2 / 5;
                widthPublic = size * 3 / 5;
                widthTwo = widthPublic;
            }
            // Thirteenths give a tall 2:3 cell and a wide 3:2 cell the same height: 4/13 and 9/13
            // of the width against 6/13 for the height. With size 1044, that is 321 and 722 wide,
            // both 481 high.
            if (layoutType == LAYOUT_TALL_WIDE) {
                widthOne = size * 4 / 13;
                widthTwo = size * 9 / 13;
                widthPublic = size * 6 / 13;
            }
            // Mirror of the square-tall and square-wide cases: the wide first cell is 3/5 wide and
            // 2/5 high, next to a 2/5 square.
            if (layoutType == LAYOUT_WIDE_SQUARE) {
                widthOne = size * 3 / 5;
                widthPublic = size * 2 / 5;
                widthTwo = widthPublic;
            }
            if (layoutType == LAYOUT_WIDE_TALL) {
                widthOne = size * 9 / 13;
                widthTwo = size * 4 / 13;
                widthPublic = size * 6 / 13;
            }

            paramsOne.width = widthOne;
            paramsOne.height = widthPublic;
            paramsOne.leftMargin = gutter;

            paramsTwo.width = widthTwo;
            paramsTwo.height = widthPublic;
            paramsTwo.leftMargin = gutter;

            // Same-type pairs overwrite the sizes above with two equal halves scaled by ratio.
            // With size 1044, two tall cells are each 522 wide and 783 high.
            if (layoutType == LAYOUT_SQUARE || layoutType == LAYOUT_TALL || layoutType == LAYOUT_WIDE) {
                paramsOne.width = size / 2;
                paramsOne.height = (int) ((float) size * ratio / 2);
                paramsOne.leftMargin = gutter;

                paramsTwo.leftMargin = gutter;
                paramsTwo.width = size / 2;
                paramsTwo.height = (int) ((float) size * ratio / 2);
            }

            if (position == 0) {
                paramsOne.topMargin = paramsOne.topMargin = headerTopMargin;
                paramsTwo.topMargin = paramsOne.topMargin = headerTopMargin;
            }
        }
        if (holderViewType == VIEW_TYPE_THREE_LINE) {
            // Three cells with two gutters between them. With cellSize 1056 and gutter 12, size
            // 1032 gives cells 344 wide, and 516 high for tall photos.
            int size = cellSize - gutter - gutter;
            paramsOne.width = size / 3;
            paramsOne.height = (int) ((float) size * ratio / 3);
            paramsOne.leftMargin = gutter;

            paramsTwo.leftMargin = gutter;
            paramsTwo.width = size / 3;
            paramsTwo.height = (int) ((float) size * ratio / 3);

            paramsThree.leftMargin = gutter;
            paramsThree.width = size / 3;
            paramsThree.height = (int) ((float) size * ratio / 3);

            if (position == 0) {
                paramsOne.topMargin = paramsOne.topMargin = headerTopMargin;
                paramsTwo.topMargin = paramsOne.topMargin = headerTopMargin;
                paramsThree.topMargin = paramsOne.topMargin = headerTopMargin;
            }
        }

        if (holderViewType == VIEW_TYPE_THREE_BIG_LEFT) {
            int size = cellSize - gutter - gutter;
            int smallCell = size / 3;
            // The big cell spans two small cells plus the gutter between them, so its edges line
            // up with the stack beside it. With smallCell 344 and gutter 12 it is 700 wide, and
            // for square photos 700 high, matching 344 + 12 + 344.
            paramsOne.width = 2 * smallCell + gutter;//解决误差问题
            paramsOne.height = (int) ((float) smallCell * ratio * 2 + gutter);

            paramsTwo.leftMargin = gutter;
            paramsTwo.width = smallCell;//解决误差问题
            paramsTwo.height = (int) ((float) smallCell * ratio);

            // The third cell's top margin is the gap inside the small stack; where each cell sits
            // relative to the others comes from the row layout file.
            paramsThree.topMargin = gutter;
            paramsThree.width = smallCell;//解决误差问题
            paramsThree.height = (int) ((float) smallCell * ratio);
            paramsThree.leftMargin = gutter;

            paramsOne.leftMargin = gutter;

            if (position == 0) {
                // For row 0, only the big cell and the second cell take the header margin; the
                // third keeps its gutter top margin.
                paramsTwo.topMargin = paramsOne.topMargin = headerTopMargin;
            }
        }

        if (holderViewType == VIEW_TYPE_THREE_BIG_RIGHT) {
            int size = cellSize - gutter - gutter;
            int smallCell = size / 3;
            paramsOne.width = smallCell;
            paramsOne.height = (int) ((float) smallCell * ratio);

            // Mirror of the big-left row: the two small cells stack on the left and the big cell
            // takes 2 * smallCell + gutter on the right.
            paramsTwo.topMargin = gutter;
            paramsThree.leftMargin = gutter;
            paramsTwo.width = smallCell;//解决误差问题
            paramsTwo.height = (int) ((float) smallCell * ratio);

            paramsThree.width = 2 * smallCell + gutter; //解决误差问题
            paramsThree.height = (int) ((float) smallCell * ratio * 2 + gutter);

            paramsOne.leftMargin = gutter;
            paramsTwo.leftMargin = gutter;

            if (position == 0) {
                paramsOne.topMargin = paramsOne.topMargin = headerTopMargin;
                // For row 0, the header margin goes to the first small cell and the big third
                // cell; the second keeps its gutter top margin.
                paramsThree.topMargin = paramsOne.topMargin = headerTopMargin;
            }
        }
        // Null slots are skipped, since single and pair rows pass null for the views they lack.
        if (one != null) {
            one.setLayoutParams(paramsOne);
        }
        if (two != null) {
            two.setLayoutParams(paramsTwo);
        }
        if (three != null) {
            three.setLayoutParams(paramsThree);
        }

    }

}
