/*
 * Draws an album's pictures into a single View by placing Fresco drawables on its canvas instead
 * of using child views. bindAlbum takes the layout type and picture-area size from a CardItem and
 * builds one DraweeHolder per picture. It registers this view as the callback of each top-level
 * drawable, so image loads invalidate and redraw the view, and verifyDrawable accepts those
 * drawables. onDraw picks a draw method by layout style, and that method sets each drawable's
 * bounds from itemWidth, itemHeight and spacing. The attach, detach and temporary-detach callbacks
 * pass through to the holders, and all of them need bindAlbum to have run first, because
 * picHolders starts null.
 */
package com.cyroren.gallery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.MultiDraweeHolder;
import com.cyroren.gallery.adapter.MomentAdapter2.CardItem;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.utils.DisplayUtils;
import com.cyroren.gallery.utils.GalleryUtils;

public class SecMomentCardItemView extends View {

    private Context context;
    private MultiDraweeHolder<GenericDraweeHierarchy> picHolders;

    /**
     * The style values are consecutive, so layoutStyle - LAYOUT_STYLE_1 + 1 is the picture count
     * bindAlbum loads: 1 for style 1, up to 7 for style 7.
     */
    public static final int LAYOUT_STYLE_1 = 1001;
    public static final int LAYOUT_STYLE_2 = 1002;
    public static final int LAYOUT_STYLE_3 = 1003;
    public static final int LAYOUT_STYLE_4 = 1004;
    public static final int LAYOUT_STYLE_5 = 1005;
    public static final int LAYOUT_STYLE_6 = 1006;
    public static final int LAYOUT_STYLE_7 = 1007;

    private int layoutStyle = LAYOUT_STYLE_6;

    /**
     * Passed to loadThumbnailPrefetch as the size argument for every picture.
     */
    private int picSize = 400;

    //layout info
    private int screenWidth = 0;
    /**
     * Gap between tiles in pixels, converted from spacingDp in initSizes.
     */
    private int spacing = 0;
    /**
     * Picture-area size in pixels, taken from the bound CardItem; the draw methods place tiles
     * inside 0..itemWidth by 0..itemHeight.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    private float spacingDp = 3;
    private int defaultLayoutStyle = LAYOUT_STYLE_1;
    private CardItem layoutInfo = null;

    public SecMomentCardItemView(Context context) {
        super(context);
        init(context);
    }

    public SecMomentCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SecMomentCardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        initSizes();
    }

    private void validatePicCount() {
        for (int i = 0; i <= layoutStyle - LAYOUT_STYLE_1; i++) {
        }
    }

    private void initSizes() {
        screenWidth = DisplayUtils.getScreenSize(context).x;
        spacing = DisplayUtils.dpToPx(context, spacingDp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawLayout(canvas);
    }

    private void setPicCallback(Drawable.Callback cb) {
        for (int i = 0; i < picHolders.size(); i++) {
            picHolders.get(i).getTopLevelDrawable().setCallback(cb);
        }
    }

    public void bindAlbum(AlbumDto dto, CardItem layout) {
        layoutInfo = layout;
        layoutStyle = layout.layoutType;
        itemHeight = layout.picturesHeight;
        itemWidth = layout.picturesWidth;
        RoundingParams roundingParams = new RoundingParams();
        // Every hierarchy built below shares this object, which gives each picture 2 dp corners.
        roundingParams.setCornersRadius(DisplayUtils.dpToPx(context, 2));

        // A recycled view lets go of the previous album's holders before taking new ones.
        if (picHolders != null) {
            picHolders.onDetach();
            setPicCallback(null);
        }
        picHolders = new MultiDraweeHolder<>();
        // Stops at the smaller of the style's picture count and the album's picture count; a null
        // list gives no holders.
        for (int i = 0; i <= layoutStyle - LAYOUT_STYLE_1 && dto.getPics() != null && i < dto.getPics().size(); i++) {
            GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                    .build();
            hierarchy.setRoundingParams(roundingParams);
            DraweeHolder holder = DraweeHolder.create(hierarchy, context);
            holder.setController(GalleryUtils.loadThumbnailPrefetch(dto.getPics().get(i), true, picSize, picHolders));
            picHolders.add(holder);
        }
        // The callback is set once all holders exist, so each drawable's invalidation reaches this
        // view; without it, loaded images would not repaint.
        setPicCallback(this);
        // A view that is already attached gets no new onAttachedToWindow, so the new holders are
        // attached here; otherwise onAttachedToWindow attaches them.
        if (ViewCompat.isAttachedToWindow(this)) {
            picHolders.onAttach();
        }
        // Redraws with the new layout and drawables.
        invalidate();
    }

    private void drawLayout(Canvas canvas) {
        switch (layoutStyle) {
            case LAYOUT_STYLE_1: {
                drawStyle1(canvas);
                break;
            }
            case LAYOUT_STYLE_2: {
                drawStyle2(canvas);
                break;
            }
            case LAYOUT_STYLE_3: {
                drawStyle3(canvas);
                break;
            }
            case LAYOUT_STYLE_4: {
                drawStyle4(canvas);
                break;
            }
            case LAYOUT_STYLE_5: {
                drawStyle5(canvas);
                break;
            }
            case LAYOUT_STYLE_6: {
                drawStyle6(canvas);
                break;
            }
            case LAYOUT_STYLE_7: {
                drawStyle6(canvas);
                break;
            }
        }
    }

    private void drawStyle1(Canvas canvas) {
        Drawable drawable = picHolders.get(0).getTopLevelDrawable();
        drawable.setBounds(0, 0, itemWidth, itemHeight);
        drawable.draw(canvas);
    }

    private void drawStyle2(Canvas canvas) {
        Drawable drawable1 = picHolders.get(0).getTopLevelDrawable();
        Drawable drawable2 = picHolders.get(1).getTopLevelDrawable();
        // Two halves split by spacing: itemWidth 300 and spacing 6 give x 0..147 and 153..300.
        drawable1.setBounds(0, 0, (itemWidth - spacing) / 2, itemHeight);
        drawable2.setBounds((itemWidth + spacing) / 2, 0, itemWidth, itemHeight);
        drawable1.draw(canvas);
        drawable2.draw(canvas);
    }

    private void drawStyle3(Canvas canvas) {
        Drawable drawable1 = picHolders.get(0).getTopLevelDrawable();
        Drawable drawable2 = picHolders.get(1).getTopLevelDrawable();
        Drawable drawable3 = picHolders.get(2).getTopLevelDrawable();

        // One large left tile and two stacked squares on the right, each (itemHeight - spacing) /
        // 2 on a side. With 300 by 200 and spacing 6, the squares are 97 px at x 203..300, y 0..97
        // and 103..200, and the left tile spans x 0..197.
        drawable1.setBounds(0, 0, itemWidth - spacing - (itemHeight - spacing) / 2, itemHeight);
        drawable2.setBounds(itemWidth - (itemHeight - spacing) / 2, 0, itemWidth, (itemHeight - spacing) / 2);
        drawable3.setBounds(itemWidth - (itemHeight - spacing) / 2, itemHeight - (itemHeight - spacing) / 2, itemWidth, itemHeight);

        drawable1.draw(canvas);
        drawable2.draw(canvas);
        drawable3.draw(canvas);
    }

    private void drawStyle4(Canvas canvas) {
        Drawable drawable1 = picHolders.get(0).getTopLevelDrawable();
        Drawable drawable2 = picHolders.get(1).getTopLevelDrawable();
        Drawable drawable3 = picHolders.get(2).getTopLevelDrawable();
        Drawable drawable4 = picHolders.get(3).getTopLevelDrawable();

        // A full-width top picture whose height is two thirds of the width, then three tiles in a
        // row below it. With itemWidth 300 and spacing 6, the top spans y 0..200 and the row
        // starts at y 206 with x 0..96, 102..198 and 204..300.
        int split1 = 2 * itemWidth / 3;
        int split2 = split1 + spacing;
        int split3 = (itemWidth - spacing * 2) / 3;
        int split4 = split3 * 2 + spacing;

        drawable1.setBounds(0, 0, itemWidth, split1);
        drawable2.setBounds(0, split2, split3, itemHeight);
        drawable3.setBounds(split3 + spacing, split2, split4, itemHeight);
        drawable4.setBounds(split4 + spacing, split2, itemWidth, itemHeight);

        drawable1.draw(canvas);
        drawable2.draw(canvas);
        drawable3.draw(canvas);
        drawable4.draw(canvas);
    }

    private void drawStyle5(Canvas canvas) {
        Drawable drawable1 = picHolders.get(0).getTopLevelDrawable();
        Drawable drawable2 = picHolders.get(1).getTopLevelDrawable();
        Drawable drawable3 = picHolders.get(2).getTopLevelDrawable();
        Drawable drawable4 = picHolders.get(3).getTopLevelDrawable();
        Drawable drawable5 = picHolders.get(4).getTopLevelDrawable();

        // Two squares on top and three tiles below. With itemWidth 300 and spacing 6, the top
        // squares are x 0..147 and 153..300, each 147 tall, and the lower row starts at y 153 with
        // x 0..98, 104..202 and 208..300.
        int split1 = (itemWidth - spacing) / 2;
        int split2 = split1 + spacing;
        int split3 = (itemWidth - spacing) / 3;
        int split4 = split3 * 2 + spacing;

        drawable1.setBounds(0, 0, split1, split1);
        drawable2.setBounds(split2, 0, itemWidth, split1);
        drawable3.setBounds(0, split2, split3, itemHeight);
        drawable4.setBounds(split3 + spacing, split2, split4, itemHeight);
        drawable5.setBounds(split4 + spacing, split2, itemWidth, itemHeight);

        drawable1.draw(canvas);
        drawable2.draw(canvas);
        drawable3.draw(canvas);
        drawable4.draw(canvas);
        drawable5.draw(canvas);
    }

    private void drawStyle6(Canvas canvas) {
        Drawable drawable1 = picHolders.get(0).getTopLevelDrawable();
        Drawable drawable2 = picHolders.get(1).getTopLevelDrawable();
        Drawable drawable3 = picHolders.get(2).getTopLevelDrawable();
        Drawable drawable4 = picHolders.get(3).getTopLevelDrawable();
        Drawable drawable5 = picHolders.get(4).getTopLevelDrawable();
        Drawable drawable6 = picHolders.get(5).getTopLevelDrawable();

        // A large square at top left, two tiles in a column to its right and three along the
        // bottom. With itemWidth 300 and spacing 6: split1 96, split2 198, split3 102, split4 198,
        // split5 204. The square is 0..198, the right column is x 204..300 at y 0..96 and
        // 102..198, and the bottom row starts at y 204 with x 0..96, 102..198 and 204..300.
        int split1 = (itemWidth - spacing * 2) / 3;
        int split2 = itemWidth - split1 - spacing;
        int split3 = split1 + spacing;
        int split4 = 2 * split1 + spacing;
        int split5 = split2 + spacing;

        drawable1.setBounds(0, 0, split2, split2);
        drawable2.setBounds(split5, 0, itemWidth, split1);
        drawable3.setBounds(split5, split3, itemWidth, split4);
        drawable4.setBounds(0, split5, split1, itemHeight);
        drawable5.setBounds(split3, split5, split2, itemHeight);
        drawable6.setBounds(split5, split2 + spacing, itemWidth, itemHeight);

        drawable1.draw(canvas);
        drawable2.draw(canvas);
        drawable3.draw(canvas);
        drawable4.draw(canvas);
        drawable5.draw(canvas);
        drawable6.draw(canvas);
    }


    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Claims this view's own picture drawables so their invalidation is accepted; any other
        // drawable goes to the superclass check.
        for (int i = 0; i < picHolders.size(); i++) {
            if (who == picHolders.get(i).getHierarchy().getTopLevelDrawable()) {
                return true;
            }
        }
        return super.verifyDrawable(who);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaches the holders, then clears the callbacks so the drawables no longer point back to
        // this view.
        picHolders.onDetach();
        setPicCallback(null);
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // Keeps the callbacks, because onFinishTemporaryDetach attaches the holders again when the
        // view returns.
        picHolders.onDetach();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the callbacks that onDetachedFromWindow cleared.
        setPicCallback(this);
        picHolders.onAttach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        picHolders.onAttach();
    }
}
