/*
 * Shared helpers for album building. They pick the dominant cities of a photo set, read saved
 * location names from preferences, join city names, derive an album's time range and display
 * string, and group photos into calendar-day buckets sorted either way. fillAlbumTimes is the
 * central step: it sorts an album's photos newest first in place, then sets the start, end and
 * modify times and time_str, and newAutoAlbum relies on it for this. groupByDate builds on
 * groupPicsByDay, and flattenAndSortGroups builds on groupByDate. The package-private day helpers
 * work with local-time day numbers, so photos can be compared by calendar day without Calendar
 * objects.
 */
package com.cyroren.gallery.service.album;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.cyroren.gallery.app.AppConstants;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.widget.BaseDate;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;

public class AlbumHelper {
	/**
	 * groupByDate sorts descending only for ORDER_DESC; any other value, not just ORDER_ASC, gives
	 * ascending order.
	 */
	public static final int ORDER_DESC = 101;//降序
	public static final int ORDER_ASC = 102;
	private static final float SECOND_CITY_RATIO = 0.6F;
	private static final float UPPER_RATIO = 0.8F;

	/**
	 * Counts photos per non-empty city. It returns the top city, plus the runner-up when the
	 * runner-up's count is at least SECOND_CITY_RATIO of the top count. Example: counts A=5 and
	 * B=3 give 0.6, which is not below the ratio, so both are returned; A=5 and B=2 give 0.4, so
	 * only A is returned. Because the comparison is a strict greater-than over a TreeMap, equal
	 * counts go to the alphabetically first city.
	 */
	public static Vector<String> getTopCities(List<PicInfoDto> imagelist) {
		Vector<String> bestCities = new Vector<String>();
		int maxAppear = 0;
		String bestCity = "";

		Map<String, Integer> mapCity = new TreeMap<String, Integer>();
		for (PicInfoDto info : imagelist) {
			int cityAppears = 0;
			if (TextUtils.isEmpty(info.getCity())) {
				continue;
			}
			if (mapCity.get(info.getCity()) != null) {
				cityAppears = mapCity.get(info.getCity());
				cityAppears++;
				mapCity.put(info.getCity(), cityAppears);
			} else {
				cityAppears = 1;
				mapCity.put(info.getCity(), cityAppears);
			}
		}
		// When no photo has a city the result is null rather than an empty vector, so callers have
		// to handle null.
		if (mapCity == null || mapCity.size() == 0){
			return null;
		}

		int maxAppear2 = 0;
		String bestCity2 = "";

		for (Map.Entry<String, Integer> entry : mapCity.entrySet()) {

			// With exactly one city this returns on the first entry, before any counting
			// comparison.
			if (mapCity.size() == 1) {
				bestCities.add(entry.getKey());
				return bestCities;
			}

			if (mapCity.get(entry.getKey()) > maxAppear) {
				maxAppear = mapCity.get(entry.getKey());
				bestCity = entry.getKey();
			}
		}
		mapCity.remove(bestCity);
		for (Map.Entry<String, Integer> entry : mapCity.entrySet()) {

			if (mapCity.get(entry.getKey()) > maxAppear2) {
				maxAppear2 = mapCity.get(entry.getKey());
				bestCity2 = entry.getKey();
			}
		}
		if(maxAppear2 == 0){
			bestCities.add(bestCity);
			return bestCities;
		}

		// 第二城市出现次数不足最多城市的一定比例时只返回最多城市
		if (maxAppear2 * 1.0f / (maxAppear * 1.0f) < SECOND_CITY_RATIO) {
			bestCities.add(bestCity);
		} else {
			bestCities.add(bestCity);
			bestCities.add(bestCity2);
		}
		return bestCities;
	}

	/**
	 * Reads the "location" string from the private "user_auth" preferences and splits it on
	 * commas, for example "a,b" gives [a, b]. The result is null when the value is missing or
	 * empty.
	 */
	public static Vector<String> loadSavedLocations(Context context) {
		Vector<String> unknownLocations = null;
		SharedPreferences sp = context.getSharedPreferences("user_auth",
				Context.MODE_PRIVATE);
		String unknownLocStr = sp.getString("location", "");
		if (!TextUtils.isEmpty(unknownLocStr)) {
			unknownLocations = new Vector<String>();
			if (unknownLocStr.contains(",")) {
				String[] unknownLocArr = unknownLocStr.split(",");
				for (String loc : unknownLocArr) {
					unknownLocations.add(loc);
				}
			} else {
				unknownLocations.add(unknownLocStr);
			}
		}
		return unknownLocations;
	}
	/**
	 * Joins distinct non-empty city names with "·" in order of first appearance, for example
	 * photos in X, Y and X give "X·Y"; a null or empty list gives "".
	 */
	public static String joinCityNames(List<PicInfoDto> picList){
		String cityStr="";
		if(picList==null || picList.size()==0){
			return "";
		}
		for (PicInfoDto info : picList) {
			if (!TextUtils.isEmpty(info.getCity())
					&& !cityStr.contains(info.getCity())) {
				if (TextUtils.isEmpty(cityStr)) {
					cityStr = info.getCity();
				} else {
					cityStr = cityStr + "·" + info.getCity();
				}
			}

		}
		return cityStr;
	}
	
	/**
	 * Does nothing for a null album or one with no photos, and it expects getPics to be non-null.
	 * Because the photos are sorted newest first, start_time ends up holding the newest time and
	 * end_time the oldest.
	 */
	public static void fillAlbumTimes(AlbumDto iconDto) {
		if (iconDto != null && iconDto.getPics().size() > 0) {

			Collections.sort(iconDto.getPics(), new Comparator<PicInfoDto>() {

				@Override
				public int compare(PicInfoDto lhs, PicInfoDto rhs) {
					return getComparator(lhs, rhs);
				}

				public int getComparator(PicInfoDto p1, PicInfoDto p2) {
					if (p1.getImageTime() == p2.getImageTime())
						return 0;
					return p1.getImageTime() > p2.getImageTime() ? -1 : 1;
				}
			});

			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
			SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日");
			long beginTimeMillisecond = iconDto.getPics().get(0)
					.getImageTime();
			long endTimeMillisecond = iconDto.getPics()
					.get(iconDto.getPics().size() - 1).getImageTime();

			iconDto.setStart_time(beginTimeMillisecond);
			iconDto.setEnd_time(endTimeMillisecond);
			iconDto.setModify_time(new Date().getTime());
			Calendar mycal = Calendar.getInstance();
			mycal.setTime(new Date(beginTimeMillisecond));
			// Packs year and day of year into one int, for example day 45 of 2023 gives 2023045.
			// Day of year never exceeds 366, so different dates never collide.
			int beginDay = mycal.get(Calendar.DAY_OF_YEAR) + mycal.get(Calendar.YEAR) * 1000;
			mycal.setTime(new Date(endTimeMillisecond));
			int endDay = mycal.get(Calendar.DAY_OF_YEAR) + mycal.get(Calendar.YEAR) * 1000;
			// Year and day of year are compared, so one calendar date gives the single-date form.
			if (beginDay == endDay) {
				// A single date uses the full year-month-day form with AppConstants.DAY_SUFFIX
				// removed.
				iconDto.setTime_str(sdf1
						.format(new Date(beginTimeMillisecond)).replace(AppConstants.DAY_SUFFIX,
								""));
			} else {

				BaseDate beginDate = new BaseDate();
				BaseDate endDate = new BaseDate();
				beginDate.setTime(beginTimeMillisecond);
				endDate.setTime(endTimeMillisecond);
				// Within one year the string is the full newer date, " - ", and the older date
				// without its year, with the suffix removed. Across years both full dates are
				// shown and the suffix is kept.
				if (beginDate.getYear() == endDate.getYear()) {
					iconDto.setTime_str((sdf1.format(new Date(
							beginTimeMillisecond)) + " - " + sdf2
							.format(new Date(endTimeMillisecond))).replace(AppConstants.DAY_SUFFIX,
							""));
				} else {
					iconDto.setTime_str(sdf1.format(new Date(
							beginTimeMillisecond))
							+ " - "
							+ sdf1.format(new Date(endTimeMillisecond)));
				}
			}
			// Only albums of this type get their name replaced by time_str; other types keep their
			// existing name.
			if (iconDto.getType() == 1001) {
				iconDto.setName(iconDto.getTime_str());
			} 
		}
	}

	/**
	 * 根据指定的排序类型(降序或者升序)，返回根据照片所在日期进行分组之后已经排好序的列表
	 * @param type，排序类型
	 */
	public static List<Pair<Long, List<PicInfoDto>>> groupByDate(List<PicInfoDto> picList,final int type) {
		List<Pair<Long, List<PicInfoDto>>> datedImageList = groupPicsByDay(picList);
		if(datedImageList == null) {
			return null;
		}
		
		// 将图片按日期分组排序，方便后面排列图片
		Collections.sort(datedImageList, new Comparator<Pair<Long, List<PicInfoDto>>>() {
			@Override
			public int compare(Pair<Long, List<PicInfoDto>> lhs,
					Pair<Long, List<PicInfoDto>> rhs) {
				int v = lhs.first > rhs.first ? 1 : (lhs.first == rhs.first ? 0 : -1);
				// 根据type来切换排序方式，101：降序，其他：升序
				return ORDER_DESC == type ? v*-1 : v;
			}
		});
		
		return datedImageList;
	}

	public static List<Pair<Long, List<PicInfoDto>>> groupPicsByDay(
			List<PicInfoDto> picList) {

		List<Pair<Long, List<PicInfoDto>>> datedImageList = new ArrayList<Pair<Long, List<PicInfoDto>>>();
		
		// Formatting and then parsing back truncates each photo time to local midnight of its
		// date, for example 15:30 on a day becomes 00:00 that day. If parsing throws, the key
		// stays 0 and the photo joins bucket 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Map<Long, List<PicInfoDto>> mapTime = new HashMap<Long, List<PicInfoDto>>();
		for (PicInfoDto info : picList) {
			String day = sdf.format(new Date(info.getImageTime()));
			Long key = 0l;
			try {
				key = sdf.parse(day).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (mapTime.containsKey(key)) {
				mapTime.get(key).add(info);
			} else {
				List<PicInfoDto> listDate = new ArrayList<PicInfoDto>();
				listDate.add(info);
				mapTime.put(key, listDate);
			}

		}

		//将日期分组列表放入返回对象
		for(Map.Entry<Long, List<PicInfoDto>> entry : mapTime.entrySet()) {  
			// Pairs come out in HashMap order, so the list is unsorted until groupByDate sorts it.
			datedImageList.add(new Pair<Long, List<PicInfoDto>>(entry.getKey(), entry.getValue()));
		}  
		
		return datedImageList;
	}
	
	/**
	 * 将所有图集的照片合并后按日期分组，并按日期降序排序
	 */
	public static List<Pair<Long, List<PicInfoDto>>> flattenAndSortGroups(List<AlbumDto> iconDtos) {
		// The list and every album's photo list must be non-null. Photos are not deduplicated, so
		// a photo held by two albums is counted in its day bucket twice.
		List<PicInfoDto> picList = new ArrayList<PicInfoDto>();
		for(int i=0,len=iconDtos.size(); i<len; i++) {
			picList.addAll(iconDtos.get(i).getPics());
		}
		return groupByDate(picList, ORDER_DESC);
	}
	
	/**
	 * True when path names an existing file; null or empty paths give false.
	 */
	public static boolean isFileAvailable(String path) {
		return !TextUtils.isEmpty(path) && new File(path).isFile();
	}

	/**
	 * Number of the local calendar day a time falls on, counted from 1970-01-01, so two times are
	 * on consecutive days when their numbers differ by one.
	 */
	static long dayNumber(long time) {
		// Adding the zone offset before the integer division shifts each day boundary to local
		// midnight. For example, with a +8h offset, 20:00 UTC on 1970-01-01 is 72,000,000 ms, plus
		// 28,800,000 gives 100,800,000, and dividing by 86,400,000 gives 1, which is local
		// 1970-01-02.
		return (time + TimeZone.getDefault().getOffset(time)) / (24L * 60 * 60 * 1000);
	}

	/** Sorts the photos oldest first, by the time they were taken. */
	static void sortOldestFirst(List<PicInfoDto> photos) {
		Collections.sort(photos, new Comparator<PicInfoDto>() {
			@Override
			public int compare(PicInfoDto o1, PicInfoDto o2) {
				if (o1.getImageTime() == o2.getImageTime()) {
					return 0;
				}
				return (o1.getImageTime() > o2.getImageTime()) ? 1 : -1;
			}
		});
	}

	/** The day numbers of the album's oldest and newest photo. */
	static long[] dayRange(AlbumDto album) {
		// An album without photos returns {Long.MAX_VALUE, Long.MIN_VALUE}, so a start greater
		// than the end signals an empty album.
		long[] range = {Long.MAX_VALUE, Long.MIN_VALUE};
		for (PicInfoDto pic : album.getPics()) {
			long picDay = dayNumber(pic.getImageTime());
			range[0] = Math.min(range[0], picDay);
			range[1] = Math.max(range[1], picDay);
		}
		return range;
	}

	/** A new automatic album of the given type over the photos, with its places and times filled. */
	static AlbumDto newAutoAlbum(List<PicInfoDto> photos, int type) {
		AlbumDto album = new AlbumDto();
		album.setPics(photos);
		album.setAddress(joinCityNames(photos));
		album.setCreate_time(new Date().getTime());
		album.setType(type);
		album.setPic_cnt(photos.size());
		// fillAlbumTimes reorders the caller's photo list newest first and also sets the modify
		// time, which is why only the create time is set here.
		fillAlbumTimes(album);
		album.setStatus(0);
		album.setAlbumId(UUID.randomUUID().toString());
		return album;
	}

	/**
	 * 判断path是否为照片的路径
	 */
	public static boolean isCameraPath(String path) {
		// The path must contain the DCIM directory name and must not contain "screen" in any
		// letter case. For example, ".../DCIM/Screenshots/a.png" is rejected because its lowercase
		// form contains "screen".
		return null != path && !path.isEmpty()
				&& path.contains(Environment.DIRECTORY_DCIM)
				&& !path.toLowerCase().contains("screen");
	}
	
}
