/*
 * Keeps a version number in shared preferences and the calendar JSON in a file. The two move
 * together only when a sync succeeds. syncFestivalData sends the stored version and, depending on
 * the reply, leaves both untouched or writes the calendar and then the new version.
 * loadFestivalData reads the file back. It works only after at least one successful sync has
 * written it.
 */
package com.cyroren.gallery.remote;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.utils.GalleryConstants;
import com.cyroren.gallery.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the festival calendar in app storage as festival.json, laid out
 * {"<year>": {"<month 1-12>": {"<day>": {"festival", "lunarMonthName", "lunarDayName"}}}}.
 */
public class FestivalService {
	private static final String TAG = "FestivalService";

	/**
	 * Sends the stored version (user_auth prefs, fest_version) as "version" to URL_GET_LUNAR_ALL
	 * with the common parameters; the answer is
	 * {"code": 0, "data": {"content": {"lunarv": <version>, "calendar": {...}}}}. The file is
	 * rewritten, and the version stored, when the version differs or the file is missing. The
	 * request runs in the background and a failed one leaves the file as it was.
	 */
	public static void syncFestivalData(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(GalleryConstants.KEY_USER_AUTH,
				Context.MODE_PRIVATE);
		// Defaults to 0 when no version has been stored yet, for example on first run.
		final int version = prefs.getInt(GalleryConstants.KEY_FEST_VERSION, 0);
		try {
			String url = ShareHelper.appendCommonParams(GalleryConstants.URL_GET_LUNAR_ALL, context);
			// The version is joined with "&" after the common parameters.
			url = url + "&" + GalleryConstants.KEY_VERSION + "=" + version;
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							JSONObject data = response.optJSONObject("data");
							JSONObject content = data == null ? null : data.optJSONObject("content");
							// A non-zero or missing code, or a reply without content, is ignored.
							// The file and version stay as they were.
							if (response.optInt("code", -1) != 0 || content == null) {
								return;
							}
							// If the reply has no version, the stored one is kept. The calendar
							// can still be written when the file is missing.
							int newVersion = content.optInt(GalleryConstants.VALUE_LUNAR_VERSION, version);
							JSONObject calendar = content.optJSONObject(GalleryConstants.CALENDAR_TYPE);
							// Skips the rewrite when the version is unchanged and the file is
							// present. A missing file is rewritten even when the version matches.
							if (calendar == null
									|| (newVersion == version && getFestivalFile(context).exists())) {
								return;
							}
							try {
								// Written beside the file and renamed, so a reader never sees half of it.
								File tmp = new File(context.getFilesDir(), GalleryConstants.FESTIVAL_JSON_FILE + ".tmp");
								FileOutputStream out = new FileOutputStream(tmp);
								out.write(calendar.toString().getBytes("utf-8"));
								out.close();
								tmp.renameTo(getFestivalFile(context));
								// Stored only after the write and rename, so an IOException leaves
								// the old version and a later sync asks again.
								prefs.edit().putInt(GalleryConstants.KEY_FEST_VERSION, newVersion).commit();
							} catch (IOException e) {
								Logger.logException(TAG, e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Logger.error(TAG, "Error: " + error.getMessage());
						}
					});
			// Takes a queue from createVolleyQueue on every call, unlike AlbumNameService, which
			// keeps one.
			AlbumManager.getInstance().createVolleyQueue().add(request);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Throws when the file is missing or is not JSON.
	 */
	public static JSONObject loadFestivalData(Context context) throws IOException, JSONException {
		FileInputStream in = new FileInputStream(getFestivalFile(context));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		// Decoded as UTF-8, matching how syncFestivalData writes the file.
		return new JSONObject(out.toString("utf-8"));
	}

	private static File getFestivalFile(Context context) {
		return new File(context.getFilesDir(), GalleryConstants.FESTIVAL_JSON_FILE);
	}
}
