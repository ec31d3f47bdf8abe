/*
 * Drives the main screen tab by tab after a first start on the home and trip photos, checking each
 * list against the database or an expected order. The timeline card is detached, reattached and
 * bound again, and its private picture holders are read through reflection to check they follow
 * the view. rows scrolls a RecyclerView one position at a time and gathers each row's text keyed
 * by adapter position, because only rows near the screen exist as views. Back is pressed twice to
 * check the exit tip first and then the killed process.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyroren.gallery.activity.MainActivity;
import com.cyroren.gallery.activity.SecAlbumDetailActivity;
import com.cyroren.gallery.adapter.AlbumDetailAdapter2;
import com.cyroren.gallery.adapter.MomentAdapter2;
import com.cyroren.gallery.host.Phone;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.widget.SecMomentCardItemView;
import com.facebook.drawee.view.MultiDraweeHolder;
import com.ecloud.pulltozoomview.PullToZoomRecyclerViewEx;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * The main screen on photos from home (Hangzhou, two days) and from a trip (Beijing): a timeline card opens its photos
 * to pick from, the albums tab shows the auto albums, the all-photos tab groups the photos by day, and back twice
 * ends the app.
 */
public class MainScreenTest extends StartedApp {

    @Test
    public void tabsShowAlbumsAndDaysTimelineCardOpensItsPhotosAndBackTwiceEnds() throws Exception {
        File photos = tmp.newFolder("photos");
        TestPhotos.homeAndTrip(photos);
        // The phone's storage in a folder of the test's own: the default one is named after this class, and the app
        // takes a path with "screen" in it for a screenshot, which it leaves out of the timeline.
        phone = new Phone(photos, tmp.newFolder("state"));
        phone.launch();
        main = (MainActivity) phone.runUntil(MainActivity.class, 60000);
        // Waits for both auto albums, types 1002 and 1003, because MainActivity can open before
        // they are written.
        assertTrue(AppRows.await(phone, 30000, () -> AppRows.query(
                "select name from AlbumDto where type in (1002, 1003)").size() == 2));

        // Timeline: the newest card (the Beijing trip) opens its four photos in the pick state, without the more button.
        RecyclerView timeline = main.findViewById(R.id.rw_list);
        assertTrue(AppRows.await(phone, 10000, () -> timeline.findViewById(R.id.rl_root) != null));
        // A card taken off the window and put back still repaints as its pictures load; bound again, it lets the
        // previous pictures go and shows the new ones.
        SecMomentCardItemView cardView = timeline.findViewById(R.id.card_view);
        ViewGroup cardParent = (ViewGroup) cardView.getParent();
        int at = cardParent.indexOfChild(cardView);
        // Removing and re-adding the card at the same index sends it through detach and attach
        // without moving it.
        cardParent.removeViewAt(at);
        cardParent.addView(cardView, at);
        // The first picture's top drawable must call back into the card, so its redraws still
        // reach the view after it is reattached.
        assertSame(cardView, field(cardView, "picHolders", MultiDraweeHolder.class).get(0).getTopLevelDrawable().getCallback());
        MultiDraweeHolder<?> before = field(cardView, "picHolders", MultiDraweeHolder.class);
        MomentAdapter2.CardItem bound = field(cardView, "layoutInfo", MomentAdapter2.CardItem.class);
        // Rebinding with the card's own album and item swaps in new holders: the old one must be
        // detached and the new one attached.
        cardView.bindAlbum(bound.album, bound);
        assertFalse(before.get(0).isAttached());
        assertTrue(field(cardView, "picHolders", MultiDraweeHolder.class).get(0).isAttached());
        timeline.findViewById(R.id.rl_root).performClick();
        SecAlbumDetailActivity detail = (SecAlbumDetailActivity) phone.runUntil(SecAlbumDetailActivity.class, 10000);
        // 2001 is the start state the card passes on. The title bar's second child, the more
        // button, must be gone.
        assertEquals(2001, detail.getIntent().getIntExtra("extra_start_state", 0));
        assertEquals(View.GONE, detail.getTitleBar().getChildAt(1).getVisibility());
        AlbumDetailAdapter2 pics = (AlbumDetailAdapter2) ((PullToZoomRecyclerViewEx) detail.findViewById(R.id.recyclerview))
                .getPullRootView().getAdapter();
        List<String> names = new ArrayList<>();
        for (PicInfoDto pic : pics.getAlbum().getPics()) {
            names.add(new File(pic.getPath()).getName());
        }
        // Newest first: the four trip photos from b3 down to b0.
        assertEquals(Arrays.asList("b3.jpg", "b2.jpg", "b1.jpg", "b0.jpg"), names);
        assertEquals(4, pics.getCount());
        detail.getTitleBar().getChildAt(0).performClick();
        assertTrue(phone.runUntil(MainActivity.class, 5000) instanceof MainActivity);

        // Albums: a card per auto album, newest first, with its name, photo count and place as stored.
        tab(1);
        phone.run(500);
        // Switching to the albums tab must leave the timeline fragment unregistered from the event
        // bus.
        assertFalse(EventBus.getDefault().isRegistered(main.momentFragment));
        List<String> stored = AppRows.query("select name || '|' || pic_cnt || '张|' || address from AlbumDto"
                + " where type in (1002, 1003) order by start_time desc");
        assertEquals(Arrays.asList("故宫博物院·2016年10月|4张|北京市", "西湖·2016年5月|7张|杭州市"), stored);
        // Rows without an album name view give null and are left out, so the on-screen list can
        // equal the two stored rows.
        assertEquals(stored, rows(main.findViewById(R.id.rw_list), card -> card.findViewById(R.id.tv_album_name) == null ? null
                : text(card, R.id.tv_album_name) + "|" + text(card, R.id.tv_count) + "|" + text(card, R.id.tv_album_location)));

        // All photos: a row per day, newest first, each followed by its photos.
        tab(2);
        phone.run(500);
        // Four days, newest first: 2 and 2 photos in October, 3 and 4 in May, eleven in all. A
        // photo row's number is how many of its image views are visible.
        assertEquals(Arrays.asList("10月03日", "2", "10月02日", "2", "05月02日", "3", "05月01日", "4"),
                rows(main.findViewById(R.id.rv_list), row -> row.findViewById(R.id.tv_date) != null ? text(row, R.id.tv_date)
                        : row.findViewById(R.id.iv_pic_one) == null ? null : String.valueOf(shownPics(row))));

        // Back once shows the tip and stays; back again within the interval ends the app.
        pressBack();
        assertEquals("再按一次返回键退出", lastToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(main.isFinishing());
        // One second passes between presses, which must still fall within the interval for the
        // second press to end the app.
        phone.run(1000);
        pressBack();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private void pressBack() throws Exception {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Lets the queued key handling and any toast run before the caller checks them.
        phone.run(200);
    }

    /** What the list's rows show, top to bottom (rows the function gives null for left out), scrolling through it. */
    private List<String> rows(RecyclerView list, Function<View, String> shows) throws Exception {
        // Keyed by adapter position, so the map keeps top-to-bottom order and stores a row seen at
        // several scroll positions only once.
        TreeMap<Integer, String> seen = new TreeMap<>();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            // Each position is scrolled to and given 100 ms, so the list lays out the rows around
            // it.
            list.scrollToPosition(p);
            phone.run(100);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                String text = shows.apply(row);
                if (text != null) {
                    seen.put(list.getChildAdapterPosition(row), text);
                }
            }
        }
        // Scrolls back to the top, so later steps start from the first row.
        list.scrollToPosition(0);
        return new ArrayList<>(seen.values());
    }

    private static <T> T field(Object owner, String name, Class<T> type) throws Exception {
        // getDeclaredField looks only at the owner's own class and not its superclasses, so the
        // field must be declared there.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return type.cast(field.get(owner));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int shownPics(View row) {
        int n = 0;
        // A photo row has four image slots, and unused ones stay in the layout, so the count comes
        // from visibility rather than presence.
        for (int id : new int[]{R.id.iv_pic_one, R.id.iv_pic_two, R.id.iv_pic_three, R.id.iv_pic_four}) {
            n += row.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }
}
