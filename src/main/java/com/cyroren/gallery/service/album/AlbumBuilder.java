/*
 * Turns a flat list of photos into automatically generated albums. buildDayAlbums drops duplicate
 * image ids, keeps only camera photos and groups them by day of the month. It then folds any group
 * smaller than MIN_GROUP_SIZE into the next group in newest-first order, and builds one album per
 * remaining group, with AlbumHelper filling in its cities and time range. buildMonthAlbums first
 * splits photos by year and month and runs buildDayAlbums on each month, so photos from different
 * months never share a day group. buildDateAlbums groups by full calendar date, without
 * deduplication or camera filtering.
 */
package com.cyroren.gallery.service.album;

import android.text.TextUtils;

import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class AlbumBuilder {
	/**
	 * A day group with fewer photos than this is merged into the following group instead of
	 * becoming an album on its own.
	 */
	private static final int MIN_GROUP_SIZE = 3;

	public static List<AlbumDto> buildDayAlbums(List<PicInfoDto> imageList) {

		List<AlbumDto> dayAlbum = new ArrayList<AlbumDto>();
		// 去除重复的照片
		Map<Long, PicInfoDto> uniqueImagesMap = new HashMap<Long, PicInfoDto>();
		// Keeps the first photo seen for each image id; the resulting list follows HashMap
		// iteration order, not input order.
		for (PicInfoDto p : imageList) {
			if (!uniqueImagesMap.containsKey(p.getImage_id())) {
				uniqueImagesMap.put(p.getImage_id(), p);
			}
		}
		List<PicInfoDto> uniqueImages = new ArrayList<PicInfoDto>(uniqueImagesMap.values());

		// 按月中的日期对相机照片分组
		Map<Integer, List<PicInfoDto>> map = new HashMap<Integer, List<PicInfoDto>>();
		// The key is only the day of the month (1 to 31) in the default time zone, so photos from
		// the 5th of two different months land in the same group; non-camera paths are dropped
		// here.
		for (int i = 0; i < uniqueImages.size(); i++) {
			Date date = new Date(uniqueImages.get(i).getImageTime());
			Calendar mycal = Calendar.getInstance();
			mycal.setTime(date);
			int day = mycal.get(Calendar.DAY_OF_MONTH);

			if(AlbumHelper.isCameraPath(uniqueImages.get(i).getPath())) {
				if (map.containsKey(day)) {
					map.get(day).add(uniqueImages.get(i));
				} else {
					List<PicInfoDto> list = new ArrayList<PicInfoDto>();
					list.add(uniqueImages.get(i));
					map.put(day, list);
				}
			}
		}

		List<List<PicInfoDto>> datedImageList = new ArrayList<List<PicInfoDto>>();
		for (Map.Entry<Integer, List<PicInfoDto>> entry : map.entrySet()) {
			datedImageList.add(entry.getValue());
		}
		map.clear();
		// Orders groups newest first by the time of each list's first photo, which is whichever
		// photo the map's order added first.
		Collections.sort(datedImageList, new Comparator<List<PicInfoDto>>() {

			@Override
			public int compare(List<PicInfoDto> lhs, List<PicInfoDto> rhs) {
				return getComparator(lhs, rhs);
			}

			public int getComparator(List<PicInfoDto> p1, List<PicInfoDto> p2) {
				return (p1.get(0).getImageTime() > p2.get(0).getImageTime()) ? -1
						: 1;
			}
		});

		// 照片数不足的分组并入下一个分组
		for (int i = 0; i < datedImageList.size(); i++) {
			if (datedImageList.get(i).size() < MIN_GROUP_SIZE
					&& i != datedImageList.size() - 1) {
				datedImageList.get(i + 1).addAll(datedImageList.get(i));
				datedImageList.get(i).clear();
			}
		}

		// Groups emptied by the merge step are skipped, so each album holds at least one photo.
		for (int i = 0; i < datedImageList.size(); i++) {
			List<PicInfoDto> imageDay = datedImageList.get(i);
			if (imageDay.size() != 0) {

				AlbumDto iconDto = new AlbumDto();
				iconDto.setPics(imageDay);
				iconDto.setAddress(AlbumHelper.joinCityNames(imageDay));
				// Both times are set to now, and fillAlbumTimes sets the modify time to now once
				// more.
				iconDto.setCreate_time(new Date().getTime());
				iconDto.setModify_time(new Date().getTime());
				iconDto.setType(1001);
				iconDto.setPic_cnt(imageDay.size());
				AlbumHelper.fillAlbumTimes(iconDto);
				if (!TextUtils.isEmpty(iconDto.getTime_str())) {
					iconDto.setName(iconDto.getTime_str());
				}
				iconDto.setStatus(0);
				// The id is a fresh random UUID on every build, so rebuilding the same photos
				// yields different album ids.
				iconDto.setAlbumId(UUID.randomUUID().toString());
				iconDto.setCollect_status(2);
				dayAlbum.add(iconDto);
			}
		}
		// fillAlbumTimes sorts each album's photos newest first, so start_time is the newest
		// photo's time, and this sort puts the album with the most recent photo first.
		Collections.sort(dayAlbum, new Comparator<AlbumDto>() {

			@Override
			public int compare(AlbumDto lhs, AlbumDto rhs) {
				return getComparator(lhs, rhs);
			}

			public int getComparator(AlbumDto p1, AlbumDto p2) {
				return (p1.getStart_time() > p2.getStart_time()) ? -1 : 1;
			}
		});

		return dayAlbum;
	}

	public static List<AlbumDto> buildMonthAlbums(List<PicInfoDto> imageList) {

		// 去除重复的照片
		Map<Long, PicInfoDto> uniqueImagesMap = new HashMap<Long, PicInfoDto>();
		for (PicInfoDto p : imageList) {
			if (!uniqueImagesMap.containsKey(p.getImage_id())) {
				uniqueImagesMap.put(p.getImage_id(), p);
			}
		}
		List<PicInfoDto> uniqueImages = new ArrayList<PicInfoDto>(uniqueImagesMap.values());

		Map<Integer, List<PicInfoDto>> imageMap = new HashMap<Integer, List<PicInfoDto>>();
		for (int i = 0; i < uniqueImages.size(); i++) {

			PicInfoDto a = uniqueImages.get(i);

			Calendar mycal = Calendar.getInstance();
			mycal.setTime(new Date(a.getImageTime()));
			// 年
			String year = mycal.get(Calendar.YEAR) + "";
			// 月
			String month = mycal.get(Calendar.MONTH) + "";
			// The year is concatenated with Calendar's zero-based month. For example, 2023 and
			// January (0) give the key 20230, and 2023 and November (10) give 202310.
			Integer date = Integer.valueOf(year + month);

			if (imageMap.containsKey(date)) {
				imageMap.get(date).add(a);
			} else {
				List<PicInfoDto> list = new ArrayList<PicInfoDto>();
				list.add(a);
				imageMap.put(date, list);
			}
		}

		// Each month's photos go through buildDayAlbums, which deduplicates and filters camera
		// paths again. Albums are appended in HashMap order, so the combined list is sorted within
		// each month but not across months.
		Iterator iterable = imageMap.entrySet().iterator();
		List<AlbumDto> monthAlbum = new ArrayList<AlbumDto>();
		while (iterable.hasNext()) {
			Map.Entry e = (Map.Entry) iterable.next();
			monthAlbum.addAll(buildDayAlbums((List<PicInfoDto>) e
					.getValue()));
		}

		return monthAlbum;
	}

	public static List<AlbumDto> buildDateAlbums(
			List<PicInfoDto> imagelist) {
		if (imagelist == null || imagelist.isEmpty())
			return null;
		Map<String, List<PicInfoDto>> dateMap = new TreeMap<String, List<PicInfoDto>>();

		// Sorts the caller's list in place, oldest first, so the caller sees the new order
		// afterwards.
		Collections.sort(imagelist, new Comparator<PicInfoDto>() {
			@Override
			public int compare(PicInfoDto o1, PicInfoDto o2) {
				return getComparator(o1, o2);
			}

			public int getComparator(PicInfoDto o1, PicInfoDto o2) {
				if (o1.getImageTime() == o2.getImageTime()) {
					return 0;
				}
				return (o1.getImageTime() > o2.getImageTime()) ? 1 : -1;
			}
		});
		// The zero-padded year-month-day key makes the TreeMap's string order match calendar
		// order, so albums come out oldest date first.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		for (PicInfoDto a : imagelist) {
			String key = sdf.format(new Date(a.getImageTime()));

			if (dateMap.containsKey(key)) {
				dateMap.get(key).add(a);
			} else {
				List<PicInfoDto> list = new ArrayList<PicInfoDto>();
				list.add(a);
				dateMap.put(key, list);
			}
		}
		List<AlbumDto> albums = new ArrayList<AlbumDto>();

		Iterator iterable = dateMap.entrySet().iterator();

		while (iterable.hasNext()) {
			Map.Entry e = (Map.Entry) iterable.next();

			// Unlike buildDayAlbums, these albums get no id, address, status or collect status,
			// and their photos are not deduplicated.
			AlbumDto icon = new AlbumDto();
			icon.setPics((List<PicInfoDto>) e.getValue());
			icon.setPic_cnt(icon.getPics().size());
			AlbumHelper.fillAlbumTimes(icon);
			icon.setType(1001);
			albums.add(icon);
		}

		return albums;
	}

}
