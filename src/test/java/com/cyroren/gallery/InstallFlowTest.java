/*
 * Runs a whole first start on a phone holding the home and trip photos. It launches the guide
 * screen and waits on the date and festival shown while loading, then runs the phone until
 * MainActivity opens. It checks the stored places per city and the two auto albums with their
 * counts through SQL on the app's database, then reads each timeline card's festival or lunar date
 * from the adapter's items. Every wait polls against a time limit, so each assert runs only after
 * the background work has had its chance to finish.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyroren.gallery.activity.MainActivity;
import com.cyroren.gallery.adapter.MomentAdapter2;
import com.cyroren.gallery.host.Phone;
import com.cyroren.gallery.model.FestivalDay;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** First start on a phone with photos from home (Hangzhou) and from a trip (Beijing): guide screen to main screen. */
public class InstallFlowTest extends StartedApp {

    @Test
    public void firstStartFillsDatabaseAndOpensTimeline() throws Exception {
        File photos = tmp.newFolder("photos");
        TestPhotos.homeAndTrip(photos);
        phone = new Phone(photos);

        // While loading, the guide shows the festival photos with their date and festival.
        Activity guide = phone.launch();
        TextView date = guide.findViewById(R.id.text_date);
        // Polls until the date view has text or 30 seconds pass; reading it at once would catch
        // the empty view before loading fills it.
        assertTrue(AppRows.await(phone, 30000, () -> date.getText().length() > 0));
        assertEquals("2016.05.01", date.getText().toString());
        assertEquals("劳动节", ((TextView) guide.findViewById(R.id.text_festival)).getText().toString());

        Activity main = phone.runUntil(MainActivity.class, 60000);
        assertTrue(main instanceof MainActivity);

        // The photos with the places the API gave, and the auto albums with the names it gave.
        assertTrue(AppRows.await(phone, 30000, () -> AppRows.query(
                "select name from AlbumDto where name like '%·%'").size() == 2));
        // Rows come back as pipe-joined columns, grouped by city and ordered by count, so the
        // seven home photos come before the four trip ones.
        assertEquals(Arrays.asList("7|杭州市|西湖", "4|北京市|故宫博物院"), AppRows.query(
                "select count(*), city, street from PicInfoDto group by city order by count(*) desc"));
        // Ordered by type, so 1002 comes before 1003; each count is the number of links the album
        // has in the join table.
        assertEquals(Arrays.asList("1002|故宫博物院·2016年10月|4", "1003|西湖·2016年5月|7"), AppRows.query(
                "select a.type, a.name, count(*) from AlbumDto a join albumdto_picinfodto r on r.albumdto_id = a.id"
                        + " join PicInfoDto p on p.image_id = r.picinfodto_id group by a.id order by a.type"));

        // The timeline shows the moments, newest first, under two month headers: one in October (its smaller day
        // joins the other) and two days in May, each with its festival, else its lunar date, from the API's calendar.
        RecyclerView timeline = main.findViewById(R.id.rw_list);
        List<MomentAdapter2.MomentItem2> items = ((MomentAdapter2) timeline.getAdapter()).getItems();
        List<String> days = new ArrayList<>();
        for (MomentAdapter2.MomentItem2 item : items) {
            if (item instanceof MomentAdapter2.CardItem) {
                FestivalDay day = ((MomentAdapter2.CardItem) item).festival;
                // A day without a festival has an empty festival string, and then the lunar month
                // and day names are joined with no separator.
                days.add(day.getFestival().isEmpty() ? day.getLunarMonthName() + day.getLunarDayName() : day.getFestival());
            }
        }
        assertEquals(Arrays.asList("世界住房日", "三月廿六", "劳动节"), days);
        // Five items: the two month headers plus the three day cards listed above.
        assertEquals(5, items.size());
    }
}
