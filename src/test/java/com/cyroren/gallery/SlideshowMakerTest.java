/*
 * Runs the slideshow maker end to end from a started app. Seven photos are written so the app
 * groups them into an auto album, the album's header is tapped, and each of the maker's three tabs
 * is compared with what the app's own loaders return, with taps checked against the renderer.
 * Encoding is then made to fail by deleting a photo, and a result from the album screen checks the
 * photo list's order. Private fields are read through ReflectionHelpers, so renaming renderer,
 * template, filter, curves or cancelListener breaks this test.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroren.gallery.activity.SecAlbumDetailActivity;
import com.cyroren.gallery.adapter.AlbumDetailAdapter2;
import com.cyroren.gallery.preview.PhotoGalaryActivity;
import com.cyroren.gallery.preview.filter.ToneCurveFilter;
import com.cyroren.gallery.preview.objects.FilterItem;
import com.cyroren.gallery.preview.objects.Template;
import com.cyroren.gallery.preview.view.PhotoPreviewAdapter;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.ecloud.pulltozoomview.PullToZoomRecyclerViewEx;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The slideshow maker opened from the header of an auto album of seven photos: its tabs list the templates, the filters
 * and the album's photos, and a tapped template or filter is what the preview's renderer is then given.
 */
public class SlideshowMakerTest extends StartedApp {

    /**
     * The album is found on screen by this exact title, through shown() and openAlbumCard.
     */
    private static final String ALBUM = "西湖·2016年5月";

    @Test
    public void albumHeaderOpensMakerWhoseTemplateAndFilterReachTheRenderer() throws Exception {
        File photos = tmp.newFolder("photos");
        for (int i = 0; i < 7; i++) {
            // Worked through: 1 + i / 4 is 1 for i 0 to 3 and 2 for i 4 to 6, giving 1 May at
            // 10:00 to 13:00 and 2 May at 14:00 to 16:00, each 0.001 degrees further north.
            TestPhotos.jpeg(photos, "h" + i + ".jpg", "2016:05:0" + (1 + i / 4) + " 1" + i + ":00:00", 30.2460 + i * 0.001, 120.1450);
        }
        startApp(photos);

        // Albums tab -> the auto album's card -> its header.
        tab(1);
        // The title can appear some time after launch, so the test polls for up to 30 s.
        assertTrue(AppRows.await(phone, 30000, () -> shown(main, ALBUM) > 0));
        SecAlbumDetailActivity album = openAlbumCard(ALBUM);
        phone.run(300);
        PullToZoomRecyclerViewEx list = album.findViewById(R.id.recyclerview);
        // This list's order is the expected order for the maker's photo tab later on.
        List<PicInfoDto> albumPics = ((AlbumDetailAdapter2) list.getPullRootView().getAdapter()).getAlbum().getPics();
        assertEquals(7, albumPics.size());
        assertTrue(list.getHeaderView().isShown());
        list.getHeaderView().performClick();
        PhotoGalaryActivity maker = (PhotoGalaryActivity) phone.runUntil(PhotoGalaryActivity.class, 10000);
        phone.run(300);
        assertEquals(1, shown(maker, ALBUM));

        // Templates tab: every template the app defines, in its order; the preview starts on the first.
        List<String> templateNames = new ArrayList<>();
        for (Template t : Template.loadTemplates(maker)) {
            templateNames.add(t.getName());
        }
        AdapterView<?> templates = maker.findViewById(R.id.template_list);
        assertEquals(templateNames, labels(templates));
        assertEquals(templateNames.get(0), rendererTemplate(maker).getName());

        makerTab(maker, 0);
        // Position and id 3 select the fourth template; child 3 is the matching on-screen item
        // only while the row still begins at its first item.
        templates.performItemClick(templates.getChildAt(3), 3, 3);
        phone.run(300);
        Object renderer = ReflectionHelpers.getField(maker, "renderer");
        assertEquals(templateNames.get(3), rendererTemplate(maker).getName());
        ViewGroup video = maker.findViewById(R.id.video_container);
        // The view in video_container draws with this same renderer object, so the template set on
        // the renderer is the one the preview shows.
        assertSame(renderer, ReflectionHelpers.getField(video.getChildAt(0), "mRenderer"));
        assertTrue(((LinearLayout) templates.getChildAt(3)).getChildAt(0).getPaddingTop() > 0); // framed as chosen

        // Filters tab: every filter the app defines, in its order; the tapped one's tone curve goes to the renderer.
        makerTab(maker, 1);
        List<FilterItem> filterItems = FilterItem.loadFilters(maker);
        List<String> filterNames = new ArrayList<>();
        for (FilterItem f : filterItems) {
            filterNames.add(f.getName());
        }
        AdapterView<?> filters = maker.findViewById(R.id.filter_list);
        assertEquals(filterNames, labels(filters));
        filters.performItemClick(filters.getChildAt(2), 2, 2);
        phone.run(300);
        Object filter = ReflectionHelpers.getField(renderer, "filter");
        assertTrue(filter instanceof ToneCurveFilter);
        try (InputStream in = maker.getResources().openRawResource(filterItems.get(2).getCurveRes())) {
            // The chosen filter's curve resource, read again here, must give exactly the curves
            // the renderer's filter holds.
            assertArrayEquals(ToneCurveFilter.readCurves(in), (int[][]) ReflectionHelpers.getField(filter, "curves"));
        }
        // Picking a filter leaves the chosen template in place.
        assertEquals(templateNames.get(3), rendererTemplate(maker).getName());

        // Photos tab: the album's photos, in its order.
        makerTab(maker, 2);
        phone.run(300);
        RecyclerView photoList = maker.findViewById(R.id.photo_list);
        assertEquals(paths(albumPics), paths(((PhotoPreviewAdapter) photoList.getAdapter()).getPhotos()));
        assertTrue(photoList.getChildCount() > 0);

        // Made into a video after one of its photos was deleted: the encoder fails, and nothing is saved or shared.
        assertTrue(new File(albumPics.get(0).getPath()).delete());
        int toasts = ShadowToast.shownToastCount();
        titleBarRight(maker);
        // The encode task is reached through the maker's cancelListener, and the wait ends on
        // FINISHED whatever the outcome.
        AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(ReflectionHelpers.getField(maker, "cancelListener"), "val$task");
        assertTrue(AppRows.await(phone, 10000, () -> task.getStatus() == AsyncTask.Status.FINISHED));
        phone.run(300);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // The album screen gives back 32 photos taken at two moments, in turn: they are listed newest first.
        List<PicInfoDto> returned = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            PicInfoDto pic = new PicInfoDto();
            pic.setPath(albumPics.get(i % 7).getPath());
            // Even i get the earlier time and odd i the later, 3600000 ms apart, so 16 entries
            // share each moment, while the paths repeat every seven.
            pic.setImageTime(i % 2 == 0 ? 1462068000000L : 1462071600000L);
            returned.add(pic);
        }
        AlbumDto back = new AlbumDto();
        back.setPics(returned);
        // onActivityResult is protected, so it is called through reflection with the request code
        // and extra key the maker reads.
        ReflectionHelpers.callInstanceMethod(maker, "onActivityResult", ClassParameter.from(int.class, 2003),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent().putExtra("extra_albumdto", back)));
        List<PicInfoDto> listed = ((PhotoPreviewAdapter) photoList.getAdapter()).getPhotos();
        assertEquals(32, listed.size());
        // Newest first puts the later moment at the head and the earlier at the tail, whatever
        // their alternation in the returned list.
        assertEquals(1462071600000L, listed.get(0).getImageTime());
        assertEquals(1462068000000L, listed.get(31).getImageTime());
    }

    /**
     * The pager title's first child holds the tab buttons, used here as 0 templates, 1 filters and
     * 2 photos.
     */
    private void makerTab(PhotoGalaryActivity maker, int index) throws Exception {
        ((ViewGroup) ((ViewGroup) maker.findViewById(R.id.pagertitle)).getChildAt(0)).getChildAt(index).performClick();
        phone.run(300);
    }

    private static Template rendererTemplate(PhotoGalaryActivity maker) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(maker, "renderer"), "template");
    }

    /** The names under the row's items, left to right. */
    private static List<String> labels(AdapterView<?> row) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Each item is a ViewGroup whose second child is the name TextView.
            names.add(((TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return names;
    }

    private static List<String> paths(List<PicInfoDto> pics) {
        List<String> paths = new ArrayList<>();
        for (PicInfoDto pic : pics) {
            paths.add(pic.getPath());
        }
        return paths;
    }
}
