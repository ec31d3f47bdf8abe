/*
 * Checks the pure grouping rules on photos built in memory, with no screen involved: which photos
 * form moments, how the home city is found, and how story and travel albums are built and
 * extended. Each photo gets a fresh id and a camera-folder path from pic, so only its time and
 * city vary, apart from one screenshot.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cyroren.gallery.service.album.AlbumBuilder;
import com.cyroren.gallery.service.album.AlbumHelper;
import com.cyroren.gallery.service.album.StoryAlbumBuilder;
import com.cyroren.gallery.service.album.TravelAlbumBuilder;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/** The grouping rules the timeline and the auto albums rest on. */
@RunWith(RobolectricTestRunner.class)
public class AlbumRulesTest {

    /**
     * Ids and file names come from this counter, so every photo within a test is distinct.
     */
    private long nextId = 1;

    @Test
    public void momentsAreCameraPhotoDaysAndSmallDaysJoinTheDayBefore() throws Exception {
        // Three photos on May 1, two on May 2, three on May 4, all in one city, plus one June
        // photo elsewhere.
        List<PicInfoDto> pics = new ArrayList<>(Arrays.asList(
                pic("2016-05-01 09:00", "杭州市"), pic("2016-05-01 10:00", "杭州市"), pic("2016-05-01 11:00", "杭州市"),
                pic("2016-05-02 09:00", "杭州市"), pic("2016-05-02 10:00", "杭州市"),
                pic("2016-05-04 09:00", "杭州市"), pic("2016-05-04 10:00", "杭州市"), pic("2016-05-04 11:00", "杭州市"),
                pic("2016-06-01 09:00", "北京市")));
        // A same-day photo in a screenshots folder; the expected count of 3 rather than 4 for May
        // 4 shows it is left out of moments.
        PicInfoDto screenshot = pic("2016-05-04 12:00", "");
        screenshot.setPath("/sdcard/Pictures/Screenshots/s.png");
        pics.add(screenshot);

        List<String> moments = new ArrayList<>();
        for (AlbumDto moment : AlbumBuilder.buildMonthAlbums(pics)) {
            moments.add(moment.getType() + " " + moment.getPic_cnt() + " " + moment.getTime_str() + " " + moment.getAddress());
        }
        // Sorted so the check does not depend on the builder's output order.
        Collections.sort(moments);
        // May 2's two photos join May 1 into one moment of 5, whose time string runs newest first
        // as 05月02 - 05月01. May 4 keeps its own 3, and the single June photo stays alone.
        assertEquals(Arrays.asList(
                "1001 1 2016年06月01 北京市",
                "1001 3 2016年05月04 杭州市",
                "1001 5 2016年05月02 - 05月01 杭州市"), moments);
    }

    @Test
    public void homeDaysMakeStoriesTripsMakeTravelsAndLaterPhotosJoinThem() throws Exception {
        List<PicInfoDto> pics = new ArrayList<>();
        // Four home days of two photos each, 8 in all, against four single October days in 北京市;
        // only 杭州市 comes out as a top city.
        for (String day : new String[]{"2016-05-01", "2016-05-02", "2016-05-10", "2016-05-11"}) {
            pics.add(pic(day + " 09:00", "杭州市"));
            pics.add(pic(day + " 15:00", "杭州市"));
        }
        for (String time : new String[]{"2016-10-02 10:00", "2016-10-03 10:00", "2016-10-05 10:00", "2016-10-06 10:00"}) {
            pics.add(pic(time, "北京市"));
        }
        Vector<String> home = AlbumHelper.getTopCities(pics);
        assertEquals(Arrays.asList("杭州市"), home);

        List<AlbumDto> stories = StoryAlbumBuilder.buildStoryAlbums(pics, Arrays.asList("美好时光", "周末小记"), home);
        assertEquals(2, stories.size());
        // The second story holds May 10 and 11, so the first holds the other home days, May 1 and
        // 2.
        assertEquals("1003 4 周末小记 2016年05月11 - 05月10", describe(stories.get(1)));
        List<AlbumDto> travels = TravelAlbumBuilder.buildTravelAlbums(pics, home, new String[]{"在路上"});
        assertEquals(1, travels.size());
        assertEquals("1002 4 在路上 2016年10月06 - 10月02", describe(travels.get(0)));

        AlbumDto story = stories.get(0);
        // May 3 lies next to that story's days and joins it, returning the same album; May 4 is
        // one day farther and gets null.
        assertSame(story, StoryAlbumBuilder.mergeIntoStoryAlbum(stories, pic("2016-05-03 10:00", "杭州市")));
        assertNull(StoryAlbumBuilder.mergeIntoStoryAlbum(stories, pic("2016-05-04 10:00", "杭州市")));
        // A 北京市 photo two days after the trip joins the travel album; a photo the day after in
        // 杭州市, the home city passed as the last argument, does not.
        assertSame(travels.get(0), TravelAlbumBuilder.mergeIntoTravelAlbum(travels, pic("2016-10-08 10:00", "北京市"), "杭州市"));
        assertNull(TravelAlbumBuilder.mergeIntoTravelAlbum(travels, pic("2016-10-07 10:00", "杭州市"), "杭州市"));
    }

    private String describe(AlbumDto album) {
        return album.getType() + " " + album.getPic_cnt() + " " + album.getName() + " " + album.getTime_str();
    }

    private PicInfoDto pic(String time, String city) throws Exception {
        // Only id, path, time and city are set; every other field keeps its default.
        PicInfoDto pic = new PicInfoDto();
        pic.setImage_id(nextId);
        pic.setPath("/sdcard/DCIM/Camera/IMG_" + nextId++ + ".jpg");
        pic.setImageTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime());
        pic.setCity(city);
        return pic;
    }
}
