/*
 * Gets upload tokens from the API, then hands data to the Qiniu SDK's UploadManager. The caller
 * must first call requestUploadToken and pass the returned token to uploadThumbnail (pictures) or
 * uploadFile (other files). Every method reports back through its callback only, with exactly one
 * success or failure per call.
 */
package com.cyroren.gallery.remote;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.utils.BitmapUtils;
import com.cyroren.gallery.utils.GalleryConstants;
import com.cyroren.gallery.utils.Logger;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads pictures and files to Qiniu storage with upload tokens fetched from the API. The token
 * reply carries two tokens: "token" for pictures and "file_token" for other files.
 */
public class QiniuUploader {
	private static final String TAG = "QiniuUploader";
	private Context context;
	/**
	 * Built once per uploader, either against the default zone or against a fixed UPLOAD_HOST.
	 */
	private UploadManager uploadManager;

	public interface UploadTokenCallback {
		void onTokenReceived(String token, String fileToken);

		void onTokenFailed();
	}

	public interface UploadCallback {
		void onUploadSucceeded(String key, int height, int width);

		void onUploadFailed();
	}

	public QiniuUploader(Context context) {
		this.context = context;
		// An empty UPLOAD_HOST keeps the SDK defaults. Otherwise every upload goes to that single
		// host.
		uploadManager = GalleryConstants.UPLOAD_HOST.isEmpty() ? new UploadManager()
				: new UploadManager(new Configuration.Builder()
						.zone(new FixedZone(new String[]{GalleryConstants.UPLOAD_HOST})).build());
	}

	public void requestUploadToken(final UploadTokenCallback callback) {
		String url = ShareHelper.appendCommonParams(GalleryConstants.URL_GET_UPLOAD_TOKEN, context);
		// Sent as a POST with no body. The common parameters in the URL are the only data sent.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// getInt throws when "code" is missing, and the catch below reports
							// that as a failure.
							if (response.getInt("code") != 0) {
								callback.onTokenFailed();
								return;
							}
							JSONObject content = response.getJSONObject("data").getJSONObject("content");
							// Both tokens must be present. If either key is missing, the whole
							// call fails, even when the other token came back.
							callback.onTokenReceived(content.getString("token"), content.getString("file_token"));
						} catch (Exception e) {
							Logger.error(TAG, e.toString());
							callback.onTokenFailed();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onTokenFailed();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				// Replaces Volley's default headers for this request with these two.
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				return headers;
			}
		};
		AlbumManager.getInstance().createVolleyQueue().add(request);
	}

	/**
	 * Uploads the picture scaled down to fit 500x500 as a JPEG, and reports that size.
	 */
	public void uploadThumbnail(String token, String path, String key, final UploadCallback callback) {
		final Bitmap bmp;
		try {
			// A decoding exception and a null bitmap both end in onUploadFailed, so the callback
			// still fires once.
			bmp = BitmapUtils.decodeSampledRotated(path, 500.f, 500.f);
		} catch (Exception e) {
			Logger.error(TAG, e.toString());
			callback.onUploadFailed();
			return;
		}
		if (bmp == null) {
			callback.onUploadFailed();
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// These are the scaled bitmap's dimensions, not the original file's, and they are what the
		// callback reports.
		final int height = bmp.getHeight();
		final int width = bmp.getWidth();
		// The last argument is null, so the upload runs with the SDK's default options.
		uploadManager.put(out.toByteArray(), key, token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (info.isOK()) {
					callback.onUploadSucceeded(key, height, width);
				} else {
					Logger.error(TAG, info.toString());
					callback.onUploadFailed();
				}
			}
		}, null);
	}

	/**
	 * Uploads the file as it is. A file has no picture size, so both sizes are reported as 0.
	 */
	public void uploadFile(String token, String path, String key, final UploadCallback callback) {
		// The SDK reads the file from the given path itself; nothing is loaded here.
		uploadManager.put(path, key, token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (info.isOK()) {
					callback.onUploadSucceeded(key, 0, 0);
				} else {
					Logger.error(TAG, info.toString());
					callback.onUploadFailed();
				}
			}
		}, null);
	}
}
