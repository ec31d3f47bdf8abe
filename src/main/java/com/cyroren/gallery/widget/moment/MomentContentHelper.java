/*
 * Sizes and fills a grid of image tiles for a moment entry with one to six pictures.
 * inflateContent inflates one of six layouts into the given LinearLayout according to contentType
 * (101 to 107, with 106 and 107 sharing the six-tile layout). It sets each tile's width and height
 * from the screen width minus padding and returns the height it computed for the block.
 * bindPictures then looks up the same tile ids inside that container and attaches an image
 * controller for each picture in list order. It relies on inflateContent having run first on the
 * same container with the same contentType; any other type inflates nothing, returns 0 and binds
 * nothing.
 */
package com.cyroren.gallery.widget.moment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyroren.gallery.R;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.DisplayUtils;
import com.cyroren.gallery.utils.GalleryUtils;

import java.util.List;

public class MomentContentHelper {

    /**
     * 填充动态原图布局，返回内容高度
     */
    public static int inflateContent(Context context, LinearLayout layoutContent, int contentType, int padding) {
        // Stays 0 when contentType matches none of the branches, so an unknown type yields an
        // unchanged container and a height of 0.
        int height = 0;
        // Available width in pixels is the screen width minus the padding, which is passed in dp
        // and converted. Example used in the comments below: width 1020 px and space 12 px.
        int width = DisplayUtils.getScreenSize(context).x - DisplayUtils.dpToPx(context, padding);
        // Gap between neighbouring tiles, applied as a right or bottom margin; each layout
        // subtracts it from width or height so that the tiles plus their gaps fit the row.
        int space = DisplayUtils.dpToPx(context, 4.0F);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The type checks are separate ifs rather than else-if, but their values are distinct, so
        // at most one branch runs per call.
        if (contentType == 101) {
            // With attachToRoot true, the layout is appended to layoutContent and the call returns
            // layoutContent itself, so findViewById searches the whole container; calling again
            // appends another copy.
            View rootView = inflater.inflate(R.layout.item_moment_content_one, layoutContent, true);
            SimpleDraweeView iv1 = (SimpleDraweeView) rootView.findViewById(R.id.iv_1_1);
            // A single tile uses the full width with a 0.6 height ratio, e.g. 1020 x 612, which is
            // also the returned height.
            LinearLayout.LayoutParams ps1 = new LinearLayout.LayoutParams(width, (int) (width * 0.6F));
            iv1.setLayoutParams(ps1);
            height = (int) (width * 0.6F);
        }
        if (contentType == 102) {
            // Two tiles side by side share the width minus one gap, split 60/40: with 1008, tile 1
            // is 604 x 403 and tile 2 is 403 x 403, and 604 + 12 + 403 = 1019 stays within 1020.
            width -= space;
            View rootView = inflater.inflate(R.layout.item_moment_content_two, layoutContent, true);
            // Only this branch switches the container to horizontal; the other branches leave its
            // orientation untouched.
            layoutContent.setOrientation(LinearLayout.HORIZONTAL);
            SimpleDraweeView iv1 = (SimpleDraweeView) rootView.findViewById(R.id.iv_2_1);
            SimpleDraweeView iv2 = (SimpleDraweeView) rootView.findViewById(R.id.iv_2_2);
            LinearLayout.LayoutParams ps1 = new LinearLayout.LayoutParams((int) (width * 0.6F),
                    (int) (width * 0.4F));
            LinearLayout.LayoutParams ps2 = new LinearLayout.LayoutParams((int) (width * 0.4F),
                    (int) (width * 0.4F));
            ps1.rightMargin = space;
            iv1.setLayoutParams(ps1);
            iv2.setLayoutParams(ps2);
            height = (int) (width * 0.4F);
        }
        if (contentType == 103) {
            // Height is taken from the full width before the gap is subtracted: 1020 * 0.8 = 816,
            // minus 12 gives 804. Width then becomes 1008 for the bottom row.
            height = (int) (width * 0.8F) - space;
            width -= space;
            View rootView = inflater.inflate(R.layout.item_moment_content_three, layoutContent, true);
            SimpleDraweeView iv1 = (SimpleDraweeView) rootView.findViewById(R.id.iv_3_1);
            SimpleDraweeView iv2 = (SimpleDraweeView) rootView.findViewById(R.id.iv_3_2);
            SimpleDraweeView iv3 = (SimpleDraweeView) rootView.findViewById(R.id.iv_3_3);
            // The top tile spans the full original width (width + space restores 1020) at 62.5% of
            // the height, 502. The bottom row splits 1008 as 70/30 (705 and 302) at 37.5% of the
            // height, 301.
            LinearLayout.LayoutParams ps1 = new LinearLayout.LayoutParams(width + space, (int) (height * 0.625F));
            LinearLayout.LayoutParams ps2 = new LinearLayout.LayoutParams((int) (width * 0.7F),
                    (int) (height * 0.375F));
            LinearLayout.LayoutParams ps3 = new LinearLayout.LayoutParams((int) (width * 0.3F),
                    (int) (height * 0.375F));
            ps1.bottomMargin = space;
            ps2.rightMargin = space;
            iv1.setLayoutParams(ps1);
            iv2.setLayoutParams(ps2);
            iv3.setLayoutParams(ps3);
        }
        if (contentType == 104) {
            // innerWidth removes the single gap between the tall left tile and the right column.
            // bottomWidth removes one more gap for the two small tiles under the wide one. With
            // 1020 this gives 1008 and 996, a height of 612 and an innerHeight of 600.
            int innerWidth = width - space;
            int bottomWidth = innerWidth - space;
            height = (int) (width * 0.6F);
            int innerHeight = height - space;
            View rootView = inflater.inflate(R.layout.item_moment_content_four, layoutContent, true);
            SimpleDraweeView iv1 = (SimpleDraweeView) rootView.findViewById(R.id.iv_4_1);
            SimpleDraweeView iv2 = (SimpleDraweeView) rootView.findViewById(R.id.iv_4_2);
            SimpleDraweeView iv3 = (SimpleDraweeView) rootView.findViewById(R.id.iv_4_3);
            SimpleDraweeView iv4 = (SimpleDraweeView) rootView.findViewById(R.id.iv_4_4);
            // The left tile is 40% of innerWidth at full height (403 x 612). The wide right tile
            // is 60% wide and two thirds of innerHeight (604 x 400). The two small tiles are each
            // 30% of bottomWidth by one third of innerHeight (298 x 200).
            LinearLayout.LayoutParams ps1 = new LinearLayout.LayoutParams((int) (innerWidth * 0.4F), height);
            LinearLayout.LayoutParams ps2 = new LinearLayout.LayoutParams((int) (innerWidth * 0.6F),
                    (int) (innerHeight * 2.0F / 3.0F));
            LinearLayout.LayoutParams ps3 = new LinearLayout.LayoutParams((int) (bottomWidth * 0.3F),
                    (int) (innerHeight / 3.0F));
            LinearLayout.LayoutParams ps4 = new LinearLayout.LayoutParams((int) (bottomWidth * 0.3F),
                    (int) (innerHeight / 3.0F));
            ps1.rightMargin = space;
            ps2.bottomMargin = space;
            ps3.rightMargin = space;
            iv1.setLayoutParams(ps1);
            iv2.setLayoutParams(ps2);
            iv3.setLayoutParams(ps3);
            iv4.setLayoutParams(ps4);
        }
        if (contentType == 105) {
            int innerWidth = width - space;
            int bottomWidth = innerWidth - space;
            // Uses the same 0.8 height rule as type 103, 804 in the example. The top row splits
            // innerWidth 60/40 (604 and 403, 502 high). The bottom row splits bottomWidth, which
            // already excludes its two gaps, into thirds (332 each, 301 high).
            height = (int) (width * 0.8F) - space;
            View rootView = inflater.inflate(R.layout.item_moment_content_five, layoutContent, true);
            SimpleDraweeView iv1 = (SimpleDraweeView) rootView.findViewById(R.id.iv_5_1);
            SimpleDraweeView iv2 = (SimpleDraweeView) rootView.findViewById(R.id.iv_5_2);
            SimpleDraweeView iv3 = (SimpleDraweeView) rootView.findViewById(R.id.iv_5_3);
            SimpleDraweeView iv4 = (SimpleDraweeView) rootView.findViewById(R.id.iv_5_4);
            SimpleDraweeView iv5 = (SimpleDraweeView) rootView.findViewById(R.id.iv_5_5);
            LinearLayout.LayoutParams ps1 = new LinearLayout.LayoutParams((int) (innerWidth * 0.6F),
                    (int) (height * 0.625F));
            LinearLayout.LayoutParams ps2 = new LinearLayout.LayoutParams((int) (innerWidth * 0.4F),
                    (int) (height * 0.625F));
            LinearLayout.LayoutParams ps3 = new LinearLayout.LayoutParams((int) (bottomWidth / 3.0F),
                    (int) (height * 0.375F));
            LinearLayout.LayoutParams ps4 = new LinearLayout.LayoutParams((int) (bottomWidth / 3.0F),
                    (int) (height * 0.375F));
            LinearLayout.LayoutParams ps5 = new LinearLayout.LayoutParams((int) (bottomWidth / 3.0F),
                    (int) (height * 0.375F));
            ps1.rightMargin = space;
            ps1.bottomMargin = space;
            ps2.bottomMargin = space;
            ps3.rightMargin = space;
            ps4.rightMargin = space;
            iv1.setLayoutParams(ps1);
            iv2.setLayoutParams(ps2);
            iv3.setLayoutParams(ps3);
            iv4.setLayoutParams(ps4);
            iv5.setLayoutParams(ps5);
        }
        if (contentType == 106 || contentType == 107) {
            int innerWidth = width - space;
            // Types 106 and 107 both use the six-tile layout. Height is 0.6 of the width minus one
            // gap, 600 in the example, with an innerWidth of 1008.
            height = (int) (width * 0.6F) - space;
            View rootView = inflater.inflate(R.layout.item_moment_content_six, layoutContent, true);
            SimpleDraweeView iv1 = (SimpleDraweeView) rootView.findViewById(R.id.iv_6_1);
            SimpleDraweeView iv2 = (SimpleDraweeView) rootView.findViewById(R.id.iv_6_2);
            SimpleDraweeView iv3 = (SimpleDraweeView) rootView.findViewById(R.id.iv_6_3);
            SimpleDraweeView iv4 = (SimpleDraweeView) rootView.findViewById(R.id.iv_6_4);
            SimpleDraweeView iv5 = (SimpleDraweeView) rootView.findViewById(R.id.iv_6_5);
            SimpleDraweeView iv6 = (SimpleDraweeView) rootView.findViewById(R.id.iv_6_6);
            LinearLayout.LayoutParams ps1 = new LinearLayout.LayoutParams((int) (innerWidth * 0.6F),
                    (int) (height * 2.0F / 3.0F));
            LinearLayout.LayoutParams ps2 = new LinearLayout.LayoutParams((int) (innerWidth * 0.4F),
                    (int) (height / 2.0F));
            // Three small tiles sit under the large tile in its 60% column, so that column width
            // minus two gaps is split in thirds: (604.8 - 24) / 3 gives 193 px each, 200 high.
            LinearLayout.LayoutParams ps3 = new LinearLayout.LayoutParams(
                    (int) ((innerWidth * 0.6F - space * 2) / 3.0F), (int) (height / 3.0F));
            LinearLayout.LayoutParams ps4 = new LinearLayout.LayoutParams(
                    (int) ((innerWidth * 0.6F - space * 2) / 3.0F), (int) (height / 3.0F));
            LinearLayout.LayoutParams ps5 = new LinearLayout.LayoutParams(
                    (int) ((innerWidth * 0.6F - space * 2) / 3.0F), (int) (height / 3.0F));
            // In the right column, tiles 2 and 6 each take 40% of innerWidth and half the height,
            // 403 x 300, separated by tile 2's bottom margin.
            LinearLayout.LayoutParams ps6 = new LinearLayout.LayoutParams((int) (innerWidth * 0.4F),
                    (int) (height / 2.0F));
            ps1.rightMargin = space;
            ps1.bottomMargin = space;
            ps2.bottomMargin = space;
            ps3.rightMargin = space;
            ps4.rightMargin = space;
            ps5.rightMargin = space;
            iv1.setLayoutParams(ps1);
            iv2.setLayoutParams(ps2);
            iv3.setLayoutParams(ps3);
            iv4.setLayoutParams(ps4);
            iv5.setLayoutParams(ps5);
            iv6.setLayoutParams(ps6);
        }
        // The height comes from the matched branch: in the example it is 612 for types 101 and
        // 104, 403 for 102, 804 for 103 and 105, and 600 for 106 and 107.
        return height;
    }

    /**
     * 动态内容绑定数据
     */
    public static void bindPictures(Context context, LinearLayout layoutContent, List<PicInfoDto> originPictures,
            int contentType) {
        // One third of the screen width in pixels. The same value is passed to every
        // buildController call, along with true and the container, whatever size each tile was
        // given.
        final int w = DisplayUtils.getScreenSize(context).x / 3;
        // A null or empty list leaves the tiles as they are. A non-empty list must hold at least
        // as many pictures as the layout has tiles, since get(n) on a shorter list throws
        // IndexOutOfBoundsException.
        if (originPictures != null && originPictures.size() != 0) {

            SimpleDraweeView iv1 = null, iv2 = null, iv3 = null, iv4 = null, iv5 = null, iv6 = null;
            // These ids must match the ones sized by inflateContent for the same type. If the
            // container was inflated for another type, findViewById returns null and that slot is
            // skipped below.
            if (contentType == 101) {
                iv1 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_1_1);
            }
            if (contentType == 102) {
                iv1 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_2_1);
                iv2 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_2_2);
            }
            if (contentType == 103) {
                iv1 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_3_1);
                iv2 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_3_2);
                iv3 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_3_3);
            }
            if (contentType == 104) {
                iv1 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_4_1);
                iv2 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_4_2);
                iv3 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_4_3);
                iv4 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_4_4);
            }
            if (contentType == 105) {
                iv1 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_5_1);
                iv2 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_5_2);
                iv3 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_5_3);
                iv4 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_5_4);
                iv5 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_5_5);
            }
            if (contentType == 106 || contentType == 107) {
                iv1 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_6_1);
                iv2 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_6_2);
                iv3 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_6_3);
                iv4 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_6_4);
                iv5 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_6_5);
                iv6 = (SimpleDraweeView) layoutContent.findViewById(R.id.iv_6_6);
            }
            // Picture i goes to tile i, so list order decides which images land in the large
            // tiles. Pictures beyond the tile count are ignored; for type 107 only the first six
            // are shown.
            if (iv1 != null)
                iv1.setController(GalleryUtils.buildController(originPictures.get(0), true, w, layoutContent));
            if (iv2 != null)
                iv2.setController(GalleryUtils.buildController(originPictures.get(1), true, w, layoutContent));
            if (iv3 != null)
                iv3.setController(GalleryUtils.buildController(originPictures.get(2), true, w, layoutContent));
            if (iv4 != null)
                iv4.setController(GalleryUtils.buildController(originPictures.get(3), true, w, layoutContent));
            if (iv5 != null)
                iv5.setController(GalleryUtils.buildController(originPictures.get(4), true, w, layoutContent));
            if (iv6 != null)
                iv6.setController(GalleryUtils.buildController(originPictures.get(5), true, w, layoutContent));
        }
    }
}
