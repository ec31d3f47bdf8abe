/*
 * Builds Fresco controllers that load a gallery picture from its file path at a bounded decode
 * size, choosing between the full picture and its generated thumbnail. It also offers two small
 * helpers, one for list labels and one for timing. buildController is the single loading path: the
 * two load methods only pass their arguments on, and parseUri turns the chosen path into a file
 * uri before the request is built. buildLabel and logCost share no state with the loading code.
 */
package com.cyroren.gallery.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Image loading for the picture views, and small helpers shared by the lists.
 */
public class GalleryUtils {
    /**
     * Used only as the log tag of logCost's debug line.
     */
    private static final String TAG = "GalleryUtils";

    /**
     * A controller that shows the picture decoded to about size x size. With useThumb the
     * generated thumbnail is shown instead, when there is one; without it the thumbnail only
     * stands in until the picture is decoded.
     */
    public static DraweeController buildController(PicInfoDto pic, boolean useThumb, int size, Object callerContext) {
        // A thumbnail counts only when FileUtils accepts its path; otherwise both branches below
        // fall back to the full picture path.
        boolean hasThumb = FileUtils.isValidPath(pic.getThumbNailPath());
        String path = useThumb && hasThumb ? pic.getThumbNailPath() : pic.getPath();
        // isUri is false here, so every path, thumbnail or full, is read as a local file. The
        // resize options ask the pipeline to decode at about size by size instead of the source's
        // full dimensions.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(parseUri(path, false))
                .setAutoRotateEnabled(true)
                .setResizeOptions(new ResizeOptions(size, size))
                .build();

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setCallerContext(callerContext);
        builder.setImageRequest(request);
        // The low-res request is added only when the full picture is the main request; when
        // useThumb already chose the thumbnail, a second request for the same file would add
        // nothing.
        if (!useThumb && hasThumb) {
            builder.setLowResImageRequest(ImageRequest.fromUri(parseUri(pic.getThumbNailPath(), false)));
        }
        return builder.build();
    }

    /**
     * Same result as loadThumbnail, except that the caller context reaches the controller builder.
     */
    public static DraweeController loadThumbnailPrefetch(PicInfoDto pic, boolean useThumb, int size, Object callerContext) {
        return buildController(pic, useThumb, size, callerContext);
    }

    public static DraweeController loadThumbnail(PicInfoDto pic, boolean useThumb, int size) {
        return buildController(pic, useThumb, size, null);
    }

    /**
     * A single picture comes as a uri string; stored pictures come as file paths.
     */
    public static Uri parseUri(String path, boolean isUri) {
        // Uri.parse keeps whatever scheme the string already has, so a bare file path passed with
        // isUri true would get no file scheme.
        if (isUri) {
            return Uri.parse(path);
        }
        // Uri.fromFile supplies the file scheme and encodes the path.
        return Uri.fromFile(new File(path));
    }

    /**
     * The distinct places of the albums, at most max of them, joined with "·".
     */
    public static String buildLabel(List<AlbumDto> albums, int max) {
        // places keeps first-seen order and skips repeats. For example, addresses "杭州市·西湖" and
        // "西湖·苏州" with max 2 give "杭州市·西湖": 西湖 is already present, and 苏州 is refused because the
        // list is full. The loops still run over every album after the limit is reached. A max of
        // 0 or less gives an empty string.
        List<String> places = new ArrayList<>();
        for (AlbumDto album : albums) {
            if (album == null || TextUtils.isEmpty(album.getAddress())) continue;
            for (String place : album.getAddress().split("·")) {
                if (places.size() < max && !TextUtils.isEmpty(place) && !places.contains(place)) {
                    places.add(place);
                }
            }
        }
        return TextUtils.join("·", places);
    }

    /**
     * Logs the time since startMs and returns the current time, to time the next step from.
     */
    public static long logCost(String label, long startMs) {
        // Returning now lets calls chain, as in start = logCost("a", start); start = logCost("b",
        // start);, so each step is timed on its own.
        long now = System.currentTimeMillis();
        Logger.debug(TAG, label + " cost " + (now - startMs) + "ms");
        return now;
    }
}
