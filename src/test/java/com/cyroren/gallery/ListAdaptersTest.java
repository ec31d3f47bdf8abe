/*
 * Builds each list adapter by hand on activities that Robolectric creates but never starts, then
 * feeds it albums of numbered photos and checks counts, row kinds and what a bound row shows. pic
 * and album share the nextId counter, so every photo in a test gets its own id and file name. Each
 * test covers one edge case: a lone tall photo after full rows, an album with no photos, lists
 * emptied or set to null, a day header tap, an empty day, a reused share row and a hidden-album
 * row.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyroren.gallery.activity.AlbumDetailActivity;
import com.cyroren.gallery.activity.NewAlbumActivity;
import com.cyroren.gallery.activity.ShareListActivity;
import com.cyroren.gallery.adapter.AlbumDetailAdapter;
import com.cyroren.gallery.adapter.AlbumGridAdapter;
import com.cyroren.gallery.adapter.HiddenAlbumAdapter;
import com.cyroren.gallery.adapter.MomentAdapter2;
import com.cyroren.gallery.adapter.PhotoGridAdapter;
import com.cyroren.gallery.adapter.ShareAdapter;
import com.cyroren.gallery.model.ShareList;
import com.cyroren.gallery.picker.MomentContract;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The list adapters built directly on a few albums, without launching the app. */
@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

    /**
     * JUnit makes a new instance for each test method, so ids restart at 0 in every test.
     */
    private int nextId = 0;

    private PicInfoDto pic(int width, int height) {
        PicInfoDto pic = new PicInfoDto();
        pic.setImage_id(nextId);
        // nextId is bumped only after setImage_id has read it, so id and file number match: the
        // first pic is id 0 with IMG_0.jpg.
        pic.setPath("/sdcard/DCIM/Camera/IMG_" + nextId++ + ".jpg");
        pic.setWidth(width);
        pic.setHeight(height);
        return pic;
    }

    private AlbumDto album(long startTime, PicInfoDto... pics) {
        AlbumDto album = new AlbumDto();
        album.setName("西湖");
        album.setStart_time(startTime);
        // Copied into a new ArrayList because the list from Arrays.asList cannot grow or shrink;
        // pic_cnt comes from the same varargs, so the two always agree.
        album.setPics(new ArrayList<>(Arrays.asList(pics)));
        album.setPic_cnt(pics.length);
        return album;
    }

    @Test
    public void albumDetailSingleRowAfterThreePhotoRowsTakesItsOwnPhotosShape() {
        AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class).get();
        AlbumDetailAdapter adapter = new AlbumDetailAdapter(activity);
        // Six 1000x1000 photos and a last one of 1000x2000. Three rows means the squares fill two
        // rows of three and the tall photo gets a row to itself.
        adapter.setAlbum(album(0, pic(1000, 1000), pic(1000, 1000), pic(1000, 1000), pic(1000, 1000),
                pic(1000, 1000), pic(1000, 1000), pic(1000, 2000)), true);
        assertEquals(3, adapter.getCount());
        // Builds a one-photo row directly and binds position 2, the last row, with no RecyclerView
        // involved.
        RecyclerView.ViewHolder row = adapter.onCreateContentView(new FrameLayout(activity), AlbumDetailAdapter.VIEW_TYPE_ONE);
        adapter.onBindView(row, 2);
        View photo = row.itemView.findViewById(R.id.iv_one);
        // Height is twice the width, which follows the 1000x2000 photo's own shape and not the
        // squares before it.
        assertEquals(photo.getLayoutParams().width * 2, photo.getLayoutParams().height);
    }

    @Test
    public void timelineAlbumWithNoPhotosStillGetsItsMonthAndCard() {
        MomentAdapter2 adapter = new MomentAdapter2(Robolectric.buildActivity(ShareListActivity.class).get());
        adapter.setAlbums(new ArrayList<>(Collections.singletonList(album(1462068000000L))));
        // An album with no photos still yields two items: its month header and its card.
        assertEquals(2, adapter.getItems().size());
    }

    @Test
    public void photoListsEmptiedAfterAlbumsShowNoRows() {
        MomentAdapter2 timeline = new MomentAdapter2(Robolectric.buildActivity(ShareListActivity.class).get());
        timeline.setAlbums(new ArrayList<>(Collections.singletonList(album(1462068000000L, pic(10, 10)))));
        // Setting an empty list after a filled one must also clear the rows the first call built.
        timeline.setAlbums(new ArrayList<AlbumDto>());
        assertEquals(0, timeline.getItemCount());

        PhotoGridAdapter adapter = new PhotoGridAdapter(Robolectric.buildActivity(ShareListActivity.class).get());
        adapter.setAlbums(new ArrayList<>(Collections.singletonList(album(1462068000000L, pic(10, 10), pic(10, 10)))));
        // One album of two photos gives three items, with a date header at position 0, as the next
        // test binds it. After clearing, collectPics is empty as well, and null is taken like an
        // empty list.
        assertEquals(3, adapter.getItemCount());
        adapter.setAlbums(new ArrayList<AlbumDto>());
        assertEquals(0, adapter.getItemCount());
        assertEquals(0, adapter.collectPics().size());
        adapter.setAlbums(null);
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void allPhotosDayHeaderTapTellsTheNewCheckedCount() {
        ShareListActivity activity = Robolectric.buildActivity(ShareListActivity.class).get();
        PhotoGridAdapter adapter = new PhotoGridAdapter(activity);
        final List<Integer> hints = new ArrayList<>();
        // Records every showHint argument. The other methods stay empty, since only showHint is
        // reached here.
        adapter.setPresenter(new MomentContract.Presenter() {
            public void showHint(int selectingMode) {
                hints.add(selectingMode);
            }

            public void attach(MomentContract.PickerView view, MomentContract.DataSource dataSource) {
            }

            public void detach() {
            }

            public void switchStep(int pickStep) {
            }

            public void setMode(int mode) {
            }
        });
        adapter.setAlbums(new ArrayList<>(Collections.singletonList(album(1462068000000L, pic(10, 10), pic(10, 10)))));
        // With step 1002, tapping the header at position 0 checks the whole day, and showHint
        // receives the new checked count: 2, one per photo.
        adapter.setStep(1002);
        PhotoGridAdapter.DateHolder header = (PhotoGridAdapter.DateHolder) adapter.onCreateViewHolder(
                new FrameLayout(activity), PhotoGridAdapter.ListItem.TYPE_DATE);
        adapter.onBindViewHolder(header, 0);
        header.checkLayout.performClick();
        assertEquals(Collections.singletonList(2), hints);
    }

    @Test
    public void newAlbumGridSkipsAnEmptyDayAndShowsTheNextDaysPhotos() {
        AlbumGridAdapter adapter = new AlbumGridAdapter(Robolectric.buildActivity(NewAlbumActivity.class).get(), 0);
        PicInfoDto later = pic(10, 10);
        List<Pair<Long, List<PicInfoDto>>> days = new ArrayList<>();
        days.add(new Pair<Long, List<PicInfoDto>>(3L, new ArrayList<>(Arrays.asList(pic(10, 10), pic(10, 10)))));
        days.add(new Pair<Long, List<PicInfoDto>>(2L, new ArrayList<PicInfoDto>()));
        days.add(new Pair<Long, List<PicInfoDto>>(1L, new ArrayList<>(Arrays.asList(later, pic(10, 10)))));
        adapter.setGroups(days);
        // Days are newest first, and the middle one is empty. Six items means each non-empty day
        // adds a header plus its photos (1+2, then 1+2) and the empty day adds nothing. Position 4
        // is therefore the first photo of the third day, right after its header at 3.
        assertEquals(6, adapter.getCount());
        assertSame(later, adapter.getPicAt(4));
    }

    @Test
    public void shareRowReusedForAPictureShareLeavesThePictureUntappable() {
        ShareListActivity activity = Robolectric.buildActivity(ShareListActivity.class).get();
        ShareAdapter adapter = new ShareAdapter(activity);
        ShareList list = new ShareList();
        list.data = new ShareList.Data();
        list.data.content = new ArrayList<>();
        for (int type : new int[]{3, 1}) {
            ShareList.Data.Content share = new ShareList.Data.Content();
            share.share_type = type;
            share.share_channel = 105;
            share.share_url = "http://m.photogallery.example/share/puzzle?share_id=" + type;
            list.data.content.add(share);
        }
        adapter.setShareList(list);
        FrameLayout parent = new FrameLayout(activity);
        View row = adapter.getView(0, null, parent);
        // Row 1 is built into row 0's view. assertSame proves the view was reused, and the click
        // check proves no listener is left on the picture from the type 3 share.
        assertSame(row, adapter.getView(1, row, parent));
        assertFalse(row.findViewById(R.id.iv_pic).hasOnClickListeners());
    }

    @Test
    public void hiddenAlbumRowShowsTheAlbumsNameAndCount() {
        ShareListActivity activity = Robolectric.buildActivity(ShareListActivity.class).get();
        HiddenAlbumAdapter adapter = new HiddenAlbumAdapter(activity, null);
        adapter.setItems(new ArrayList<>(Collections.singletonList(album(1462068000000L, pic(10, 10), pic(10, 10), pic(10, 10)))));
        // Creates and binds row 0 directly. The count text is the album's photo count, 3, with 张
        // appended.
        HiddenAlbumAdapter.AlbumViewHolder row = adapter.createAlbumViewHolder(new FrameLayout(activity), 0);
        adapter.bindAlbum(row, 0);
        assertEquals("西湖", row.nameText.getText().toString());
        assertEquals("3张", row.countText.getText().toString());
    }
}
