/*
 * Describes one choice in a photo filter list: a display name, a thumbnail drawable, a color
 * resource, a filter type, a tone curve resource and an index, each held in a field with a plain
 * getter and setter. The static factory reads the display names from a string array resource,
 * builds fifteen fixed items from them, and returns the items in a list order that differs from
 * the order in which the names are read. The factory never sets index, so it stays 0 unless a
 * caller sets it.
 */
package com.cyroren.gallery.preview.objects;

import android.content.Context;

import com.cyroren.gallery.R;
import com.cyroren.gallery.preview.filter.GPUImageFilterTools.FilterType;

import java.util.ArrayList;
import java.util.List;

public class FilterItem {

	/**
	 * Filled by loadFilters from a fixed slot of the filter name string array.
	 */
	private String name;
	/**
	 * A drawable resource id for the item's thumbnail image.
	 */
	private int thumbRes;
	/**
	 * A color resource id, not a resolved color value.
	 */
	private int colorRes;
	private FilterType type;
	/**
	 * The raw tone curve a TONE_CURVE item draws with; 0 for the other types.
	 */
	private int curveRes;
	/**
	 * Never assigned by loadFilters, so every item it returns starts with index 0.
	 */
	private int index;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getThumbRes() {
		return thumbRes;
	}
	public void setThumbRes(int thumbRes) {
		this.thumbRes = thumbRes;
	}
	public int getColorRes() {
		return colorRes;
	}
	public void setColorRes(int colorRes) {
		this.colorRes = colorRes;
	}

	public FilterType getType() {
		return type;
	}
	public void setType(FilterType type) {
		this.type = type;
	}
	public int getCurveRes() {
		return curveRes;
	}
	public void setCurveRes(int curveRes) {
		this.curveRes = curveRes;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * Builds 15 items from names[0] to names[14], so the name array needs at least 15 entries.
	 * Apart from RAW and the GRAYSCALE item, every item has type TONE_CURVE. The type alone
	 * therefore cannot tell these items apart; name, thumbnail, color and curve differ. Each
	 * item's curve is the one PhotoGalaryActivity previews at the item's list position.
	 */
	public static List<FilterItem> loadFilters(Context context) {
		FilterItem raw = new FilterItem();
		// If the array has fewer than 15 entries, the first missing slot throws
		// ArrayIndexOutOfBoundsException before any list is returned.
		String[] names = context.getResources().getStringArray(R.array.filter_name_array);
		raw.setName(names[0]);
		// The RAW item never sets a curve resource, so its curveRes keeps the default 0.
		raw.setThumbRes(R.drawable.filter_origin);
		raw.setType(FilterType.RAW);
		raw.setColorRes(R.color.filter_raw);
		
		FilterItem fresh = new FilterItem();
		fresh.setName(names[1]);
		fresh.setThumbRes(R.drawable.filter_fresh);
		fresh.setType(FilterType.TONE_CURVE);
		fresh.setCurveRes(R.raw.fresh);
		fresh.setColorRes(R.color.filter_color_fresh);
		
		// Variable names do not always match the resources they use. For example, grace gets the
		// filter_new thumbnail and the small_fresh curve, and skin below gets the filter_grace
		// thumbnail and the grace curve, so go by the resource ids.
		FilterItem grace = new FilterItem();
		grace.setName(names[2]);
		grace.setThumbRes(R.drawable.filter_new);
		grace.setType(FilterType.TONE_CURVE);
		grace.setCurveRes(R.raw.small_fresh);
		grace.setColorRes(R.color.filter_color_new);
		
		FilterItem sea = new FilterItem();
		sea.setName(names[3]);
		sea.setThumbRes(R.drawable.filter_sea);
		sea.setType(FilterType.TONE_CURVE);
		sea.setCurveRes(R.raw.sea);
		sea.setColorRes(R.color.filter_color_sea);
		
		FilterItem green = new FilterItem();
		green.setName(names[4]);
		green.setThumbRes(R.drawable.filter_green);
		green.setType(FilterType.TONE_CURVE);
		green.setCurveRes(R.raw.green);
		green.setColorRes(R.color.filter_color_green);
		
		FilterItem gothic = new FilterItem();
		gothic.setName(names[5]);
		gothic.setThumbRes(R.drawable.filter_gothic);
		gothic.setType(FilterType.TONE_CURVE);
		gothic.setCurveRes(R.raw.gothic);
		gothic.setColorRes(R.color.filter_color_gothic);
		
		FilterItem purple = new FilterItem();
		purple.setName(names[6]);
		purple.setThumbRes(R.drawable.filter_purple);
		purple.setType(FilterType.TONE_CURVE);
		purple.setCurveRes(R.raw.purple);
		purple.setColorRes(R.color.filter_color_purple);
		
		FilterItem beauty = new FilterItem();
		beauty.setName(names[7]);
		beauty.setThumbRes(R.drawable.filter_beauty);
		beauty.setType(FilterType.TONE_CURVE);
		beauty.setCurveRes(R.raw.beauty);
		beauty.setColorRes(R.color.filter_color_beauty);
		
		// skin is built from names[8] but uses the resources whose names say grace.
		FilterItem skin = new FilterItem();
		skin.setName(names[8]);
		skin.setThumbRes(R.drawable.filter_grace);
		skin.setType(FilterType.TONE_CURVE);
		skin.setCurveRes(R.raw.grace);
		skin.setColorRes(R.color.filter_color_grace);
		
		FilterItem yellow = new FilterItem();
		yellow.setName(names[9]);
		yellow.setThumbRes(R.drawable.filter_yellow);
		yellow.setType(FilterType.TONE_CURVE);
		yellow.setCurveRes(R.raw.yellow);
		yellow.setColorRes(R.color.filter_color_yellow);
		
		FilterItem street = new FilterItem();
		street.setName(names[10]);
		street.setThumbRes(R.drawable.filter_street);
		street.setType(FilterType.TONE_CURVE);
		street.setCurveRes(R.raw.street);
		street.setColorRes(R.color.filter_color_street);
		
		FilterItem clear = new FilterItem();
		clear.setName(names[11]);
		clear.setThumbRes(R.drawable.filter_clear);
		clear.setType(FilterType.TONE_CURVE);
		clear.setCurveRes(R.raw.clear);
		clear.setColorRes(R.color.filter_color_clear);
		
		FilterItem red = new FilterItem();
		red.setName(names[12]);
		red.setThumbRes(R.drawable.filter_red);
		red.setType(FilterType.TONE_CURVE);
		red.setCurveRes(R.raw.red);
		red.setColorRes(R.color.filter_color_red);
		
		FilterItem pink = new FilterItem();
		pink.setName(names[13]);
		pink.setThumbRes(R.drawable.filter_pink);
		pink.setType(FilterType.TONE_CURVE);
		pink.setCurveRes(R.raw.pink);
		pink.setColorRes(R.color.filter_color_pink);
		
		FilterItem white = new FilterItem();
		white.setName(names[14]);
		white.setThumbRes(R.drawable.filter_whiteblack);
		// The GRAYSCALE item sets no curve, so its curveRes stays 0, and it pairs the
		// filter_whiteblack thumbnail with the black color.
		white.setType(FilterType.GRAYSCALE);
		white.setColorRes(R.color.filter_color_black);
	
		// The add order, not the names index, sets each item's list position. For example,
		// position 2 holds purple, built from names[6], and position 8 holds the grayscale item
		// from names[14]. Capacity 15 matches the fifteen adds.
		List<FilterItem> filters = new ArrayList<FilterItem>(15);
		filters.add(raw);
		filters.add(fresh);
		filters.add(purple);
		filters.add(clear);
		filters.add(yellow);
		filters.add(skin);
		filters.add(red);
		filters.add(street);
		filters.add(white);
		filters.add(gothic);
		filters.add(grace);
		filters.add(beauty);
		filters.add(green);
		filters.add(sea);
		filters.add(pink);
		
		return filters;
	}
}
