/*
 * Turns a list of albums into a RecyclerView timeline. setAlbums stores the list, and buildItems
 * sorts it and groups the albums by calendar month into CardItem rows, with a MonthItem banner
 * ahead of each month's cards. Three holder types render cards, month banners and a trailing
 * footer. Pixel sizes are derived once in initSizes from the screen width and the dp fields, and
 * every CardItem reads them when it computes its height, so they exist before any card is built.
 * Each setAlbums call rebuilds items in place and redraws the whole list.
 */
package com.cyroren.gallery.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroren.gallery.R;
import com.cyroren.gallery.activity.SecAlbumDetailActivity;
import com.cyroren.gallery.model.FestivalDay;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.DisplayUtils;
import com.cyroren.gallery.utils.GalleryUtils;
import com.cyroren.gallery.widget.BaseDate;
import com.cyroren.gallery.widget.SecMomentCardItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 时光机首页的适配器
 * <p>
 * 1.同属一个Album的照片放在一个CardItem中显示。（见：CardItem）
 * <p>
 * 2.每个月的CardItem前面是一个MonthItem，用来显示月份的数据，结尾是空白区域
 */
public class MomentAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Flat row model in display order, newest month first; the footer has no entry here and exists
     * only as the extra position counted by getItemCount.
     */
    private List<MomentItem2> items;
    /**
     * A single LayoutParams instance, sized and aligned in initSizes, that every card holder's
     * count overlay shares.
     */
    private RelativeLayout.LayoutParams cardLayoutParams;
    private int position = 0;
    private int screenWidth = 0;
    private int padding = 0;
    private int marginPx = 0;
    private int gapSize = 0;
    private int innerGap = 0;
    private int contentWidth = 0;

    private int tallWidth = 0;
    private int headerOffset = 0;
    private int columnWidth = 0;
    private int thumbHeight = 0;
    private int wideHeight = 0;
    private int thumbImageHeight = 0;
    private int cardTopMargin = 0;
    private int maxImageSize = 400;
    /**
     * Dimensions in dp that initSizes converts to pixels; changing one shifts every size derived
     * from it, such as the grid cell, the header offset and each card height.
     */
    private float gapDp = 3;
    private float marginDp = 13;
    private float bottomDp = 32;
    private float innerDp = 15;
    private float offsetDp = 83;
    private float sideDp = 65.5f;

    /**
     * The list last passed to setAlbums; buildItems sorts this same list in place, so the caller's
     * list is reordered too.
     */
    private List<AlbumDto> albums = null;

    /**
     * Sizes come from the screen width read through the context here and are not recomputed later.
     */
    public MomentAdapter2(Context context) {
        this.context = context;
        initItems();
    }

    public List<MomentItem2> getItems() {
        return items;
    }

    private void initItems() {
        this.items = new ArrayList<>();
        initSizes();
    }

    /**
     * 初始化长度
     */
    private void initSizes() {
        //最上面的间隙的高度
        this.cardTopMargin = DisplayUtils.dpToPx(this.context, 20f);
        //屏幕长度
        this.screenWidth = DisplayUtils.getScreenSize(context).x;
        //格子之间的间隙
        this.padding = DisplayUtils.dpToPx(this.context, this.gapDp);
        this.marginPx = DisplayUtils.dpToPx(context, marginDp);

        this.gapSize = DisplayUtils.dpToPx(this.context, this.bottomDp);
        this.innerGap = DisplayUtils.dpToPx(this.context, this.innerDp);


        //获取展示格子的长度
        this.contentWidth = this.screenWidth - DisplayUtils.dpToPx(
                this.context,
                offsetDp + innerDp + marginDp * 2
        );

        this.tallWidth = this.screenWidth - DisplayUtils.dpToPx(context, sideDp);

        //设置格子的大小
        this.headerOffset = DisplayUtils.dpToPx(this.context, this.marginDp + this.bottomDp + this.innerDp * 2);
        // The overlay cell is the content width minus two gaps, split three ways. Assuming dpToPx
        // scales by a density of 3 on a 1080 px screen, contentWidth = 1080 - 372 = 708 and
        // padding = 9, so each cell is (708 - 18) / 3 = 230 px.
        int itemSize = (contentWidth - padding * 2) / 3;
        this.cardLayoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
        // Pins the overlay to the bottom-right corner of its parent, offset by the side margin and
        // by the same bottom margin the card uses.
        this.cardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.cardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.cardLayoutParams.rightMargin = DisplayUtils.dpToPx(context, 13f);
        this.cardLayoutParams.bottomMargin = DisplayUtils.dpToPx(this.context, this.bottomDp);
        this.columnWidth = this.screenWidth - DisplayUtils.dpToPx(context, 148);
        // The month banner background height is a 188:413 ratio of columnWidth (screen width less
        // 148 dp); for columnWidth 636 this gives 636 * 188 / 413 = 289 px after integer division.
        this.thumbHeight = columnWidth * 188 / 413;
        this.wideHeight = columnWidth * 598 / 640;
        this.thumbImageHeight = thumbHeight * 335 / 400;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for any view type other than the three known ones; getItemViewType yields
        // only those as long as each item's subclass constructor has set its viewType.
        RecyclerView.ViewHolder holder = null;

        if (viewType == MomentItem2.TYPE_CARD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sec_moment_card, parent, false);
            holder = new MomentCardHolder(view);
        } else if (viewType == MomentItem2.TYPE_MONTH) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sec_moment_month_label, parent, false);
            holder = new MonthLabelHolder(view);
        } else if (viewType == MomentItem2.TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moment_footer, parent, false);
            holder = new FooterHolder(view);
        }
        return holder;
    }

    /**
     * 根据ViewType进行相应的渲染工作
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.position = position;
        // Footer positions match neither check and receive no binding.
        if (getItemViewType(position) == MomentItem2.TYPE_CARD) {
            ((MomentCardHolder) holder).bindCard((CardItem) items.get(position));
        }
        if (getItemViewType(position) == MomentItem2.TYPE_MONTH) {
            ((MonthLabelHolder) holder).bindMonth((MonthItem) items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Returning 0 for an empty list also hides the footer, so an empty timeline shows no rows
        // at all.
        if (items.size() == 0) {
            return 0;
        }
        return items.size() + 1;
    }

    /**
     * 返回每个item的类别
     *
     * 最后一个位置是结尾的空白区域（footer）
     */
    @Override
    public int getItemViewType(int position) {
        // Position items.size() is the footer; any smaller position indexes items directly.
        return position == items.size() ? MomentItem2.TYPE_FOOTER : items.get(position).viewType;
    }

    /**
     * 此处拿到相册的列表之后，会进行一系列关于item的逻辑处理，见
     *
     * @see #buildItems()
     */
    public void setAlbums(List<AlbumDto> albums) {
        this.albums = albums;
        // buildItems has to finish before notifyDataSetChanged, so that the adapter reads the
        // rebuilt list and its new count.
        buildItems();
        notifyDataSetChanged();
    }

    /**
     * albums: 是传进来的所有相册
     *
     * 按时间从旧到新生成CardItem，每个月结束时生成该月专属的MonthItem，
     * 最后倒序，使每个月的MonthItem排在该月CardItem的前面
     */
    private void buildItems() {
        // A null or empty list leaves items empty.
        items.clear();
        if (albums == null || albums.size() == 0) return;

        //对相册列表进行排序
        Collections.sort(albums, new Comparator<AlbumDto>() {
            @Override
            public int compare(AlbumDto lhs, AlbumDto rhs) {
                // Sorts by start time, newest first; the loop below walks from the end, so albums
                // are consumed from oldest to newest.
                return lhs.getStart_time() > rhs.getStart_time() ? -1
                        : (lhs.getStart_time() == rhs.getStart_time() ? 0 : 1);
            }
        });
        Calendar calendar = Calendar.getInstance();
        int month = 0;
        int lastMonth = 0;
        int year = 0;
        int lastYear = 0;
        //构建Items Begin===========================================

        List<AlbumDto> list = new ArrayList<AlbumDto>();
        // Seeds the current month from the oldest album, so the first album processed always joins
        // the first group.
        calendar.setTime(new Date(albums.get(albums.size() - 1).getStart_time()));
        lastMonth = calendar.get(Calendar.MONTH);
        lastYear = calendar.get(Calendar.YEAR);

        /////////////////////////
        // 同一个月的相册生成CardItem
        //  items：CardItem1,CardItem2,CardItem3......
        ////////////////////////
        for (int i = albums.size() - 1; i >= 0; i--) {
            calendar.setTime(new Date(albums.get(i).getStart_time()));
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
            // Same month and year as the group being collected: the album gets a card and is
            // remembered for the month summary.
            if (month == lastMonth && year == lastYear) {
                CardItem item = new CardItem(albums.get(i));
                items.add(item);
                list.add(albums.get(i));
                continue;
            }

            /////////////////////////
            // 每个月生成专属的MonthItem，当前相册在下一轮重新处理
            ////////////////////////
            i++;
            // Because i was stepped back by one, albums.get(i) is the album just before the
            // change, the newest of the finished month, and the loop's decrement revisits the
            // album that began the new month. With albums on days 3 and 20 of one month and day 5
            // of the next, reaching day 5 closes the first month with the day-20 timestamp, then
            // day 5 is processed again as the first card of its month.
            MonthItem item = new MonthItem();
            item.timestamp = albums.get(i).getStart_time();
            item.albumList.addAll(list);
            // groupLabel uses the zero-based Calendar month, so March of year Y becomes "Y-2";
            // month stores the same zero-based value.
            item.groupLabel = lastYear + "-" + lastMonth;
            item.month = lastMonth;
            item.label = GalleryUtils.buildLabel(list, 6);
            for (AlbumDto album : list) {
                // An album that is null or has a null pic list adds nothing to picCount.
                if (album == null || album.getPics() == null) continue;
                item.picCount = item.picCount + album.getPics().size();

            }
            // Each MonthItem is appended after its cards; the reversal at the end moves it above
            // them.
            this.items.add(item);
            // Clearing list starts the next group; the new lastMonth and lastYear apply when the
            // loop revisits the album that changed month.
            list.clear();
            lastMonth = month;
            lastYear = year;
        }
        // After the loop, the newest month's albums already have cards and are still in list, but
        // have no MonthItem yet.
        calendar.setTime(new Date(System.currentTimeMillis()));
        int curMonth = calendar.get(Calendar.MONTH);
        int curYear = calendar.get(Calendar.YEAR);
        // The last item is the card of the newest album, so this reads that album's month and
        // year.
        calendar.setTime(new Date(items.get(items.size() - 1).timestamp));
        lastMonth = calendar.get(Calendar.MONTH);
        lastYear = calendar.get(Calendar.YEAR);


        // A closing MonthItem is added only when the current month is later than that month or the
        // current year is later than that year. A group from an earlier year always qualifies,
        // while a group in the current month and year gets none, so after the reversal its cards
        // come first.
        if (curMonth > lastMonth || curYear > lastYear) {

            MonthItem item = new MonthItem();
            // Here the timestamp is the newest album's start time, taken from its card.
            item.timestamp = items.get(items.size() - 1).timestamp;
            item.albumList.addAll(list);
            item.groupLabel = lastYear + "-" + lastMonth;
            item.month = lastMonth;
            item.label = GalleryUtils.buildLabel(list, 6);
            for (AlbumDto album : list) {
                if (album == null || album.getPics() == null) continue;
                item.picCount = item.picCount + album.getPics().size();

            }
            this.items.add(item);
            list.clear();
        }
        // Reversing gives newest first, with each MonthItem directly above its own cards.
        Collections.reverse(this.items);
        // Runs after the reversal, because both of its passes depend on display order.
        this.fillLabelsAndLastPics();
        //构建Items End===========================================
    }

    /**
     * 补全空的groupLabel，并给每个MonthItem关联该月最后一个相册的最后一张图片
     */
    private void fillLabelsAndLastPics() {
        // Cards carry an empty groupLabel, so each one inherits the label of the nearest labelled
        // item above it, normally its MonthItem; items above the first label keep the empty
        // string.
        String label = "";
        for (int i = 0; i < items.size(); ++i) {
            String groupLabel = items.get(i).groupLabel;
            if (TextUtils.isEmpty(groupLabel)) {
                groupLabel = label;
                items.get(i).groupLabel = groupLabel;
            }
            label = groupLabel;
        }
        // Walks from bottom to top. The first card with pictures found below a MonthItem supplies
        // its last picture, the MonthItem takes it, and the search resets for the next group up; a
        // group with no pictures leaves its MonthItem with null.
        PicInfoDto associatePic = null;
        for (int j = items.size() - 1; j >= 0; --j) {
            if (items.get(j).viewType == MomentItem2.TYPE_MONTH) {
                ((MonthItem) items.get(j)).lastPic = associatePic;
                associatePic = null;
            } else if (associatePic == null) {
                AlbumDto albumDto = ((CardItem) items.get(j)).album;
                // Cards with a null album or an empty or null pic list are skipped, and the next
                // card above is tried instead.
                if (albumDto != null && albumDto.getPics() != null && albumDto.getPics().size() > 0) {
                    associatePic = albumDto.getPics().get(albumDto.getPics().size() -1);
                }
            }
        }
    }


    /**
     * 此处的CardItem类型：有两种表现形式
     * layoutType == 1007
     * layoutType ！= 1007
     * 类型1：正常显示
     * 类型2：会把多余的图片数折叠成数字的显示
     * CardItem对标的Item种类：MomentCardHolder
     */
    public class CardItem extends MomentItem2 {
        /**
         * Initial value only; the constructor replaces it with the result of computeLayoutType().
         */
        public int layoutType = SecMomentCardItemView.LAYOUT_STYLE_6;
        public AlbumDto album = null;
        public int picturesWidth = 0;
        public int picturesHeight = 0;
        public long startTime = 0L;
        public long endTime = 0L;
        public String dayText = "";
        public String monthText = "";
        public FestivalDay festival;


        /**
         * 有两步的初始化操作：见
         * @see #computeLayoutType()
         * @see #computeLayout()
         */
        public CardItem(AlbumDto album) {
            super();
            this.viewType = TYPE_CARD;
            this.album = album;
            // album must be non-null, because its start time is read here before any check;
            // startTime is assigned first because the festival lookup and the BaseDate text below
            // depend on it.
            this.timestamp = startTime = album.getStart_time();
            endTime = album.getEnd_time();
            festival = AlbumManager.getInstance().getFestivalDay(new Date(startTime));
            BaseDate date = new BaseDate();
            date.setTime(startTime);
            dayText = date.getDayNumberString() + "";
            monthText = date.getMonthChineseString();
            // layoutType is set before computeLayout, which branches on it.
            layoutType = computeLayoutType();
            // Every style uses the full content width; only the height differs.
            this.picturesWidth = contentWidth;
            computeLayout();
        }

        /**
         * 根据图片数量去设置 CardItem 的layoutType（决定了子view的排列处理）
         */
        private int computeLayoutType() {
            // Zero or one picture, or a null pic list, keeps style 1; any count above six
            // collapses into style 7.
            int layoutType = SecMomentCardItemView.LAYOUT_STYLE_1;
            if (album != null && album.getPics() != null) {
                switch (album.getPics().size()) {
                    case 2:
                        layoutType = SecMomentCardItemView.LAYOUT_STYLE_2;
                        break;
                    case 3:
                        layoutType = SecMomentCardItemView.LAYOUT_STYLE_3;
                        break;
                    case 4:
                        layoutType = SecMomentCardItemView.LAYOUT_STYLE_4;
                        break;
                    case 5:
                        layoutType = SecMomentCardItemView.LAYOUT_STYLE_5;
                        break;
                    case 6:
                        layoutType = SecMomentCardItemView.LAYOUT_STYLE_6;
                        break;
                    default:
                        if (album.getPics().size() > 6) {
                            layoutType = SecMomentCardItemView.LAYOUT_STYLE_7;
                        }
                        break;
                }
            }
            return layoutType;
        }

        /**
         * 根据 layoutType计算CardItem的长宽
         */
        private void computeLayout() {
            // Each card's height is its grid height plus headerOffset. With contentWidth 708,
            // padding 9 and headerOffset 225, the grid is 472 for style 1, (708 - 9) / 2 = 349 for
            // style 2, (1416 - 9) / 3 = 469 for style 3, (2124 + 9) / 3 = 711 for style 4, (3540 -
            // 9) / 6 = 588 for style 5, and 708 for styles 6 and 7.
            if (layoutType == SecMomentCardItemView.LAYOUT_STYLE_1) {
                this.picturesHeight = MomentAdapter2.this.contentWidth * 2 / 3;
                this.height = this.picturesHeight + headerOffset;
            }
            if (layoutType == SecMomentCardItemView.LAYOUT_STYLE_2) {
                this.picturesHeight = (MomentAdapter2.this.contentWidth - MomentAdapter2.this.padding) / 2;
                this.height = this.picturesHeight + headerOffset;
            }
            if (layoutType == SecMomentCardItemView.LAYOUT_STYLE_3) {
                this.picturesHeight = (MomentAdapter2.this.contentWidth * 2 - MomentAdapter2.this.padding) / 3;
                this.height = this.picturesHeight + headerOffset;
            }
            if (layoutType == SecMomentCardItemView.LAYOUT_STYLE_4) {
                this.picturesHeight = (MomentAdapter2.this.contentWidth * 3 + MomentAdapter2.this.padding) / 3;
                this.height = this.picturesHeight + headerOffset;
            }
            if (layoutType == SecMomentCardItemView.LAYOUT_STYLE_5) {
                this.picturesHeight = (MomentAdapter2.this.contentWidth * 5 - MomentAdapter2.this.padding) / 6;
                this.height = this.picturesHeight + headerOffset;
            }
            if (layoutType == SecMomentCardItemView.LAYOUT_STYLE_6) {
                this.picturesHeight = MomentAdapter2.this.contentWidth;

                this.height = this.picturesHeight + headerOffset;
            }
            if (layoutType == SecMomentCardItemView.LAYOUT_STYLE_7) {
                this.picturesHeight = MomentAdapter2.this.contentWidth;
                this.height = this.picturesHeight + headerOffset;
            }
        }
    }

    /**
     * Base row model: viewType selects the holder, bindCard uses height to size a card's root
     * layout, and fillLabelsAndLastPics fills in groupLabel.
     */
    public class MomentItem2 {
        public static final int TYPE_NONE = -1;
        public static final int TYPE_MONTH = 100;
        public static final int TYPE_CARD = 200;
        public static final int TYPE_FOOTER = 300;
        /**
         * TYPE_NONE remains only if a subclass constructor leaves it unchanged, and
         * onCreateViewHolder has no holder for it.
         */
        public int viewType = TYPE_NONE;
        public int height = 0;
        public String groupLabel = "";
        public long timestamp = 0L;

    }

    /**
     * 月份信息（在该月的CardItem前面）
     */
    public class MonthItem extends MomentItem2 {
        /**
         * Last picture of the lowest card with pictures in this month, or null; set by
         * fillLabelsAndLastPics.
         */
        public PicInfoDto lastPic = null;
        public List<AlbumDto> albumList = null;
        public String label = "";
        public int picCount = 0;
        /**
         * Holds the zero-based month; buildItems overwrites the initial 1 wherever it creates a
         * MonthItem.
         */
        public int month = 1;

        public MonthItem() {
            super();
            this.albumList = new ArrayList<>();
            this.height = 0;
            this.viewType = TYPE_MONTH;
        }
    }

    /**
     *属于CardItem的子View
     */
    public class MomentCardHolder extends RecyclerView.ViewHolder {
        /**
         * Each holder owns one params object, which is reused and changed on every bind; only
         * height and topMargin change.
         */
        public RelativeLayout.LayoutParams rootLayoutParams;
        public ImageView locationIcon; //位置图标
        public SecMomentCardItemView cardView; //不同格式的图片排列
        public RelativeLayout cardBackground;
        public RelativeLayout rootLayout;
        public RelativeLayout countLayout; //图片折叠后的数量显示
        public TextView locationText; //位置文字
        public TextView dayText;
        public TextView monthText;
        public TextView countText;
        public TextView festivalText;


        public MomentCardHolder(View view) {
            super(view);
            //获取
            this.locationIcon = (ImageView) view.findViewById(R.id.iv_location);
            this.cardView = (SecMomentCardItemView) view.findViewById(R.id.card_view);
            this.cardBackground = (RelativeLayout) view.findViewById(R.id.card_view_bg);
            this.rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root);
            this.locationText = (TextView) view.findViewById(R.id.tv_location);
            this.dayText = (TextView) view.findViewById(R.id.tv_day);
            this.monthText = (TextView) view.findViewById(R.id.tv_month);
            this.countText = (TextView) view.findViewById(R.id.tv_count);

            this.festivalText = (TextView) view.findViewById(R.id.tv_festival);
            this.countLayout = (RelativeLayout) view.findViewById(R.id.rl_count);

            //设置
            this.rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Every holder's overlay receives the adapter's shared cardLayoutParams instance.
            this.countLayout.setLayoutParams(cardLayoutParams);
        }

        public void bindCard(final CardItem card) {

            //渲染根布局的LayoutParams
            rootLayoutParams.height = card.height;
            rootLayoutParams.topMargin = cardTopMargin;
            // Reapplying the params makes the row take the card's precomputed height and top
            // margin.
            rootLayout.setLayoutParams(rootLayoutParams);

            cardView.bindAlbum(card.album, card);

            //左边时间显示
            locationText.setText(card.album.getAddress());
            dayText.setText(card.dayText);
            monthText.setText(card.monthText);
            //折叠后剩余的图片数量
            if (card.album.getPics() != null) {
                // The overlay number is the picture count minus five, so 9 pictures show 4; the
                // overlay itself is visible only for style 7.
                countText.setText((card.album.getPics().size() - 5) + "");
            }
            //位置信息
            locationText.setText(card.album.getAddress());

            //是节日的话用主题色显示节日名，否则用灰色显示农历日期
            if (card.festival != null) {
                if (!TextUtils.isEmpty(card.festival.getFestival())) {
                    festivalText.setText(card.festival.getFestival());
                    festivalText.setTextColor(MomentAdapter2.this.context.getResources().getColor(R.color.app_main_theme_color));
                } else {
                    festivalText.setText(card.festival.getLunarMonthName() + card.festival.getLunarDayName());
                    festivalText.setTextColor(MomentAdapter2.this.context.getResources().getColor(R.color.gray));
                }
            }

            //处理类型为1007的card（其余的统一不显示）
            countLayout.setVisibility(card.layoutType == SecMomentCardItemView.LAYOUT_STYLE_7 ? View.VISIBLE : View.GONE);

            //点击打开相册详情
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the album of the card that was bound, captured as a final parameter
                    // when the listener was set.
                    SecAlbumDetailActivity.start(MomentAdapter2.this.context, card.album, 2001);
                    MobclickAgent.onEvent(context, "open_album_from_moment");
                }
            });

            //没有地址时不显示位置
            if (TextUtils.isEmpty(card.album.getAddress())) {
                this.locationText.setVisibility(View.GONE);
                this.locationIcon.setVisibility(View.GONE);
            } else {
                this.locationText.setVisibility(View.VISIBLE);
                this.locationIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * MonthItem对应的ViewHolder
     */
    public class MonthLabelHolder extends RecyclerView.ViewHolder {
        TextView labelOneText;
        TextView labelTwoText;
        TextView monthText;
        ImageView backgroundImage;

        public MonthLabelHolder(View view) {
            super(view);
            this.labelOneText = (TextView) view.findViewById(R.id.tv_label_one);
            this.labelTwoText = (TextView) view.findViewById(R.id.tv_label_two);
            this.monthText = (TextView) view.findViewById(R.id.tv_month);
            this.backgroundImage = (ImageView) view.findViewById(R.id.iv_bg);

            // Gives the banner background the full width and a fixed height of thumbHeight.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, thumbHeight);
            this.backgroundImage.setLayoutParams(layoutParams);
        }

        public void bindMonth(MonthItem item) {
            BaseDate date = new BaseDate();
            date.setTime(item.timestamp);
            this.monthText.setText(date.getMonth() + "月 · " + date.getMonthEnglishString());
            // picCount totals the pictures across all of the month's albums, not the number of
            // albums.
            this.labelOneText.setText(item.picCount + "个精彩瞬间");
            this.labelTwoText.setText(item.label);
            this.backgroundImage.setImageResource(pickMonthBackground(item));
            this.monthText.setTextColor(Color.WHITE);
            this.labelOneText.setTextColor(Color.WHITE);
            this.labelTwoText.setTextColor(Color.WHITE);
        }

        /**
         * Maps the zero-based month to a background: 2 to 4 green, 5 to 7 blue, 8 to 10 yellow,
         * and every other value red.
         */
        private int pickMonthBackground(MonthItem item) {
            int id = R.drawable.iv_month_label_red;
            switch (item.month) {
                case 8:
                case 9:
                case 10:
                    id = R.drawable.iv_month_label_yellow;
                    break;
                case 5:
                case 6:
                case 7:
                    id = R.drawable.iv_month_label_blue;
                    break;
                case 2:
                case 3:
                case 4:
                    id = R.drawable.iv_month_label_green;
                    break;
                default:
                    id = R.drawable.iv_month_label_red;
                    break;
            }
            return id;
        }

        /**
         * Among the zero-based months 0 to 11, only 0 has no case and keeps the initial colour.
         */
        private int pickMonthColor(MonthItem item) {
            int color = 0xffec584e; //红色
            switch (item.month) {
                case 1:
                    color = 0xffa66f43;
                    break;
                case 2:
                    color = 0xffa66f43;
                    break;
                case 3:
                    color = 0xffa66a2e;
                    break;
                case 4:
                    color = 0xffa66a2e;
                    break;
                case 5:
                    color = 0xff813c1d;
                    break;
                case 6:
                    color = 0xffff7f50;
                    break;
                case 7:
                    color = 0xff9a77bb;
                    break;
                case 8:
                    color = 0xffb44a41;
                    break;
                case 9:
                    color = 0xffb44a41;
                    break;
                case 10:
                    color = 0xff333333;
                    break;
                case 11:
                    color = 0xffa66f43;
                    break;
            }
            return color;
        }
    }

    /**
     * Empty placeholder row inflated from item_moment_footer; onBindViewHolder binds nothing to
     * it.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View view) {
            super(view);
        }
    }
}
