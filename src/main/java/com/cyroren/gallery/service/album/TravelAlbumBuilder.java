/*
 * Turns a photo list into trip albums in one pass and later grows those albums one photo at a
 * time. buildTravelAlbums keeps only photos that carry a city, orders them through AlbumHelper,
 * and collects a running trip list. Each time a trip ends it goes to addTravelAlbum, which drops
 * short trips and names the rest. mergeIntoTravelAlbum does not rebuild anything: it adds to the
 * AlbumDto list the caller kept from an earlier build, using AlbumHelper.dayRange for each album's
 * span.
 */
package com.cyroren.gallery.service.album;

import android.text.TextUtils;

import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Travel albums (type 1002) are the trips away from home: photos with a city are taken oldest
 * first, and a trip collects the photos whose city is not among the saved home cities; it ends at
 * a home-city photo or when the next photo away is more than 2 calendar days after the one before
 * it. A trip of at least 4 photos becomes an album, named from the given names in turn, with
 * collect_status 2 from 6 photos on and 1 below that. Nothing is built when no home city is saved.
 * A later photo not from a home city joins the first travel album whose days, widened by 2 days
 * on each side, hold its day.
 */
public class TravelAlbumBuilder {
	private static final int MIN_TRAVEL_PICS = 4;
	private static final int COLLECTED_TRAVEL_PICS = 6;
	private static final int MAX_TRIP_GAP_DAYS = 2;

	public static List<AlbumDto> buildTravelAlbums(List<PicInfoDto> photos, Vector<String> savedLocations, String[] names) {
		ArrayList<AlbumDto> travelAlbums = new ArrayList<AlbumDto>();
		if (photos == null || savedLocations == null || savedLocations.size() == 0) {
			return travelAlbums;
		}
		List<PicInfoDto> cityPhotos = new ArrayList<PicInfoDto>();
		for (PicInfoDto photo : photos) {
			// Photos without a city are dropped before sorting. They neither join a trip nor end
			// one, so a gap is measured only between photos that have a city.
			if (!TextUtils.isEmpty(photo.getCity())) {
				cityPhotos.add(photo);
			}
		}
		AlbumHelper.sortOldestFirst(cityPhotos);

		List<PicInfoDto> trip = new ArrayList<PicInfoDto>();
		for (PicInfoDto photo : cityPhotos) {
			boolean home = savedLocations.contains(photo.getCity());
			// Day numbers of the two image times are compared. For example, a trip whose last
			// photo is on day 10 continues with a photo on day 12 (gap 2) but closes before one on
			// day 13 (gap 3 > 2). A home photo closes the trip even on the same day.
			if (trip.size() > 0 && (home || AlbumHelper.dayNumber(photo.getImageTime())
					- AlbumHelper.dayNumber(trip.get(trip.size() - 1).getImageTime()) > MAX_TRIP_GAP_DAYS)) {
				addTravelAlbum(travelAlbums, trip, names);
				trip = new ArrayList<PicInfoDto>();
			}
			// A home photo is never added, so the next photo away from home starts a fresh trip.
			if (!home) {
				trip.add(photo);
			}
		}
		// The final trip has no home photo or gap after it, so it is flushed here; addTravelAlbum
		// ignores it when it is too short.
		addTravelAlbum(travelAlbums, trip, names);
		return travelAlbums;
	}

	/**
	 * homeLocation is the saved home cities joined by commas; a photo whose city appears in it is
	 * never merged. Returns the album the photo was added to, or null.
	 */
	public static AlbumDto mergeIntoTravelAlbum(List<AlbumDto> travelAlbums, PicInfoDto photo, String homeLocation) {
		if (travelAlbums == null || photo == null) {
			return null;
		}
		// contains is a substring test on the joined string, so a city that appears inside any
		// part of it also counts as home. A photo with an empty city is never treated as home.
		if (!TextUtils.isEmpty(photo.getCity()) && !TextUtils.isEmpty(homeLocation)
				&& homeLocation.contains(photo.getCity())) {
			return null;
		}
		long day = AlbumHelper.dayNumber(photo.getImageTime());
		for (AlbumDto album : travelAlbums) {
			// Empty albums have no day range and are skipped. An album that already holds the
			// photo is also skipped, so the same photo is not added twice.
			if (album.getPics() == null || album.getPics().size() == 0 || album.isPhotoContained(photo)) {
				continue;
			}
			long[] days = AlbumHelper.dayRange(album);
			long oldestDay = days[0];
			long newestDay = days[1];
			// For example, an album spanning days 100 to 103 accepts photos from day 98 through
			// day 105. Albums are tried in list order, and the first match wins even if a later
			// album is closer.
			if (day >= oldestDay - MAX_TRIP_GAP_DAYS && day <= newestDay + MAX_TRIP_GAP_DAYS) {
				album.getPics().add(photo);
				// pic_cnt is kept equal to the size of the pics list after the add.
				album.setPic_cnt(album.getPics().size());
				return album;
			}
		}
		return null;
	}

	private static void addTravelAlbum(List<AlbumDto> travelAlbums, List<PicInfoDto> trip, String[] names) {
		if (trip.size() < MIN_TRAVEL_PICS) {
			return;
		}
		AlbumDto album = AlbumHelper.newAutoAlbum(trip, 1002);
		if (names != null && names.length > 0) {
			// Names cycle by the album's index before it is added. With 3 names, the first album
			// gets names[0] and the fourth gets names[0] again.
			album.setName(names[travelAlbums.size() % names.length]);
		} else {
			album.setName(album.getAddress());
		}
		// For example, a trip of 5 photos gets status 1, and one of 6 or more gets 2.
		album.setCollect_status(trip.size() >= COLLECTED_TRAVEL_PICS ? 2 : 1);
		travelAlbums.add(album);
	}
}
