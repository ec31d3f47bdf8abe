/*
 * Builds a JSON list of place and time entries, posts it through a shared Volley queue and reduces
 * the answer to a name or null. Every way out of requestAlbumName ends in exactly one callback. A
 * successful reply yields the name. A rejected or empty reply, a network error and an exception
 * while building the request each yield null.
 */
package com.cyroren.gallery.remote;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.utils.GalleryConstants;
import com.cyroren.gallery.utils.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the API for an album name from the places and dates of the album's photos.
 */
public class AlbumNameService {
	private static final String TAG = "AlbumNameService";
	/**
	 * One queue for all name requests, made on first use.
	 */
	private static RequestQueue requestQueue;

	/**
	 * Place and time of one photo; date is in seconds.
	 */
	public static class PoiInfo {
		public String city;
		public String poiName;
		public String poiType;
		public long date;
	}

	public interface AlbumNameCallback {
		void onAlbumNameResult(String name);
	}

	/**
	 * POSTs {"from": from, "data": [{"city", "poiName", "poiType", "date"}, ...]} to
	 * URL_GET_ALBUM_AUTO_NAME with the common parameters; the answer is
	 * {"code": 0, "data": {"content": "<name>"}}. The callback runs exactly once per call, on a
	 * background thread, with null when no name came back.
	 */
	public static void requestAlbumName(int from, List<PoiInfo> infos, Context context,
			final AlbumNameCallback callback) {
		try {
			JSONArray data = new JSONArray();
			// If infos is null, this throws. The catch below then turns it into a null result.
			for (PoiInfo info : infos) {
				JSONObject item = new JSONObject();
				item.put(GalleryConstants.KEY_CITY, info.city);
				item.put(GalleryConstants.KEY_POI_NAME, info.poiName);
				item.put(GalleryConstants.KEY_POI_TYPE, info.poiType);
				item.put(GalleryConstants.KEY_DATE, info.date);
				data.put(item);
			}
			JSONObject json = new JSONObject();
			json.put(GalleryConstants.KEY_FROM, from);
			json.put("data", data);
			String url = ShareHelper.appendCommonParams(GalleryConstants.URL_GET_ALBUM_AUTO_NAME, context);
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, json,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							String name = null;
							JSONObject result = response.optJSONObject("data");
							// Needs both a code of 0 and a data object. A missing code counts as
							// -1 and is treated as failure.
							if (response.optInt("code", -1) == 0 && result != null) {
								name = result.optString("content", null);
							}
							// An empty content string is reported the same as no name.
							callback.onAlbumNameResult(TextUtils.isEmpty(name) ? null : name);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Logger.error(TAG, "Error: " + error.getMessage());
							callback.onAlbumNameResult(null);
						}
					});
			getRequestQueue().add(request);
		} catch (Exception e) {
			Logger.logException(TAG, e);
			// On this path the callback runs synchronously on the caller's thread, before
			// requestAlbumName returns.
			callback.onAlbumNameResult(null);
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one queue.
	 */
	private static synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = AlbumManager.getInstance().createVolleyQueue();
		}
		return requestQueue;
	}
}
