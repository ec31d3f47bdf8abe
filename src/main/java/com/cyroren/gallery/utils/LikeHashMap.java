/*
 * Map from text keys to counts whose extra get does either an exact lookup or a loose one that
 * adds up the values of every key matching the given text.
 */
package com.cyroren.gallery.utils;

import java.util.HashMap;
import java.util.Map;

public class LikeHashMap extends HashMap<String, Integer> {

	public Integer get(String key, boolean isLike) {
		if (!isLike) {
			return get(key);
		}
		// 如果要求比较不严格，则使用正则表达式模糊匹配
		if (key == null) {
			return null;
		}
		int sum = 0;
		for (Map.Entry<String, Integer> entry : entrySet()) {
			String name = entry.getKey();
			// The key sits unescaped in a regex that needs at least one word character on each
			// side: "cat" matches "mycats" but not "cat" or "cats". With no match, the sum is 0,
			// not null.
			if (name.matches("\\w+" + key + "\\w+")) {
				sum += entry.getValue();
			}
		}
		return sum;
	}
}
