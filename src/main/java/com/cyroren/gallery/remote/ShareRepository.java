/*
 * Fetches the share list page by page, and a single share's detail, from the server. Each is a
 * POST whose URL carries the common parameters from ShareHelper and whose JSON body holds the
 * query value. Responses are parsed with Gson and reported through the two callback interfaces.
 * The lastTime field is the list cursor: the one-argument loadShareList sends it, and each
 * successful page moves it to the add_time of that page's last item.
 */
package com.cyroren.gallery.remote;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyroren.gallery.model.ShareDetail;
import com.cyroren.gallery.model.ShareList;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.utils.GalleryConstants;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareRepository {
	private Context context;
	private RequestQueue requestQueue;
	/**
	 * Starts at 0, so the first call without a cursor sends last_time 0.
	 */
	private long lastTime;

	public ShareRepository(Context context) {
		this.context = context;
		requestQueue = AlbumManager.getInstance().createVolleyQueue();
	}

	public void loadShareList(long lastTime, final ShareListCallback callback) {
		String url = GalleryConstants.URL_GET_SHARE_LIST;
		url = ShareHelper.appendCommonParams(url, context);
		JSONObject json = new JSONObject();
		try {
			json.put("last_time", lastTime);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// 使用POST提交参数
		JsonObjectRequest request = new JsonObjectRequest(
				JsonObjectRequest.Method.POST, url, json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Gson gson = new Gson();
						Type type = new TypeToken<ShareList>() {
						}.getType();
						ShareList result = null;
						// A body Gson cannot parse, or one that parses to null, returns without
						// calling either callback, so the caller gets no answer.
						try {
						 result = gson.fromJson(response.toString(), type);
						} catch (JsonSyntaxException e) {
							return;
						}
						if (result == null) {
							return;
						}
						// An empty content list counts as a failure even with code 0. onSuccess
						// runs before lastTime moves, so a loadShareList() call made from inside
						// onSuccess still sends the previous cursor.
						if (result.code == 0
								&& result.data.content.size() > 0) {
							// 如果返回内容正常
							callback.onSuccess(result);
							int lastIndex = result.data.content.size() - 1;
							ShareRepository.this.lastTime = result.data.content.get(lastIndex).add_time;
						} else {
							callback.onFailure();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onFailure();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				// 设置请求头参数
				Map<String, String> params = new HashMap<String, String>();
				params.put("Accept", "application/json");
				params.put("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				return params;
			};
		};
		requestQueue.add(request);

	}

	public void loadShareList(final ShareListCallback callback) {
		loadShareList(lastTime, callback);
	}

	public void loadShareDetail(int shareId, final ShareDetailCallback callback) {
		// Same POST shape as the list request, but without the header override.
		String url = GalleryConstants.URL_GET_SHARE_INFO;
		url = ShareHelper.appendCommonParams(url, context);
		JSONObject json = new JSONObject();
		try {
			json.put("share_id", shareId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// 使用POST提交参数
		JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, url,
				json, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Gson gson = new Gson();
						Type type = new TypeToken<ShareDetail>() {
						}.getType();
						ShareDetail result = gson.fromJson(response.toString(), type);
						// Success needs code 0 and a content object; anything else, like a Volley
						// error, goes to onFailure.
						if (result.code == 0 && result.data.content != null) {
							callback.onSuccess(result);
						} else {
							callback.onFailure();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onFailure();
					}
				});
		requestQueue.add(request);
	}

	public interface ShareListCallback {
		void onSuccess(ShareList list);

		void onFailure();
	}

	public interface ShareDetailCallback {
		void onSuccess(ShareDetail detail);

		void onFailure();
	}
}
