/*
 * Builds story albums in a single pass over time-sorted home photos, grouping them into runs. Each
 * run that closes is turned into an album by addStoryAlbum. mergeIntoStoryAlbum later extends
 * those albums one photo at a time using the same day limits, checking albums in list order and
 * adding the photo to the first one that fits.
 */
package com.cyroren.gallery.service.album;

import android.text.TextUtils;

import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Story albums (type 1003) are the runs of days at home: photos with no city or a city among the
 * saved home cities (all photos when none is saved) are taken oldest first, and a run goes on
 * while each photo falls on the same or the next calendar day as the one before it and the run
 * covers at most 3 days; a run of at least 4 photos becomes an album, named from the given names
 * in turn. A later photo joins a story album when its day is at most one day off the album's days
 * and the album then still covers at most 3 days.
 */
public class StoryAlbumBuilder {
	/**
	 * Runs shorter than this are dropped, and their photos end up in no story album.
	 */
	private static final int MIN_STORY_PICS = 4;
	private static final int MAX_STORY_DAYS = 3;

	public static List<AlbumDto> buildStoryAlbums(List<PicInfoDto> photos, List<String> names, Vector<String> savedLocations) {
		ArrayList<AlbumDto> storyAlbums = new ArrayList<AlbumDto>();
		if (photos == null) {
			return storyAlbums;
		}
		List<PicInfoDto> homePhotos = new ArrayList<PicInfoDto>();
		for (PicInfoDto photo : photos) {
			// When savedLocations is null, every photo counts as home. When it is non-null, only
			// photos with no city or a listed city count.
			if (TextUtils.isEmpty(photo.getCity()) || savedLocations == null
					|| savedLocations.contains(photo.getCity())) {
				homePhotos.add(photo);
			}
		}
		AlbumHelper.sortOldestFirst(homePhotos);

		List<PicInfoDto> run = new ArrayList<PicInfoDto>();
		for (PicInfoDto photo : homePhotos) {
			if (run.size() > 0) {
				long day = AlbumHelper.dayNumber(photo.getImageTime());
				long lastDay = AlbumHelper.dayNumber(run.get(run.size() - 1).getImageTime());
				long firstDay = AlbumHelper.dayNumber(run.get(0).getImageTime());
				// For example, days 10, 11, 12 stay in one run. A photo on day 13 gives 13 − 10 =
				// 3 ≥ 3 and starts a new run. Days 10 then 12 split because 12 − 10 = 2 > 1.
				if (day - lastDay > 1 || day - firstDay >= MAX_STORY_DAYS) {
					addStoryAlbum(storyAlbums, run, names);
					run = new ArrayList<PicInfoDto>();
				}
			}
			run.add(photo);
		}
		// Flushes the last run, which the loop never closes. With no home photos the run is empty
		// and nothing is added.
		addStoryAlbum(storyAlbums, run, names);
		return storyAlbums;
	}

	/**
	 * Returns the album the photo was added to, or null when it fits none or is already in the
	 * album it fits.
	 */
	public static AlbumDto mergeIntoStoryAlbum(List<AlbumDto> storyAlbums, PicInfoDto photo) {
		if (storyAlbums == null || photo == null) {
			return null;
		}
		long day = AlbumHelper.dayNumber(photo.getImageTime());
		for (AlbumDto album : storyAlbums) {
			if (album.getPics() == null || album.getPics().size() == 0 || album.isPhotoContained(photo)) {
				continue;
			}
			long[] days = AlbumHelper.dayRange(album);
			long oldestDay = days[0];
			long newestDay = days[1];
			// For example, an album covering days 10–11 accepts a day 12 photo (12 − 10 = 2 < 3).
			// It rejects day 13, which is more than one day past 11.
			if (day >= oldestDay - 1 && day <= newestDay + 1
					&& Math.max(day, newestDay) - Math.min(day, oldestDay) < MAX_STORY_DAYS) {
				album.getPics().add(photo);
				// Keeps the stored count equal to the list size after the photo is added.
				album.setPic_cnt(album.getPics().size());
				return album;
			}
		}
		return null;
	}

	private static void addStoryAlbum(List<AlbumDto> storyAlbums, List<PicInfoDto> run, List<String> names) {
		if (run.size() < MIN_STORY_PICS) {
			return;
		}
		AlbumDto album = AlbumHelper.newAutoAlbum(run, 1003);
		if (names != null && names.size() > 0) {
			// Names are used in turn and wrap around. For example, with 2 names the third album
			// takes index 2 % 2 = 0, the first name again.
			album.setName(names.get(storyAlbums.size() % names.size()));
		} else {
			album.setName(album.getTime_str());
		}
		album.setCollect_status(2);
		storyAlbums.add(album);
	}
}
