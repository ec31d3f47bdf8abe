/*
 * Scans the device MediaStore for JPEG and PNG images, newest taken first, turns each row into a
 * PicInfoDto and hands the whole batch to GalleryCache at once. Before rows are read, the image
 * count is sent to a server, stored in AlbumManager and posted as a guide event. After caching, an
 * install-start event and a progress value of 30 follow. An empty result instead posts the
 * load-finished event right away and marks scanning done with a count of zero.
 */
package com.cyroren.gallery.service.executor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.cyroren.gallery.event.InstallStartEvent;
import com.cyroren.gallery.event.event_activity_guide_get_photo_number;
import com.cyroren.gallery.event.event_activity_guide_get_progress_size;
import com.cyroren.gallery.event.event_activity_guide_load_finished;
import com.cyroren.gallery.remote.ShareHelper;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.GalleryConstants;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MediaScanTask implements Runnable {
	/**
	 * Collects every scanned picture until the cursor is exhausted; it is drained once into the
	 * list handed to the cache.
	 */
	private BlockingQueue<PicInfoDto> queue;
	private Context context;
	private long cacheSeconds = 0;
	private int scannedCount = 0;

	public MediaScanTask(Context context) {
		this.context = context;
		queue = new LinkedBlockingQueue<PicInfoDto>();
		// The last scan time is kept in milliseconds; dividing by 1000 gives seconds, the unit of
		// MediaStore's DATE_MODIFIED column.
		cacheSeconds = AlbumManager.getInstance().loadLastScanTime() / 1000;
	}

	@Override
	public void run() {
		// Marks the scan as running; this method sets it back, with the count, only on the
		// empty-result path.
		AlbumManager.getInstance().setScanning(false, 0);
		ContentResolver cr = context.getContentResolver();
		Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		List<String> filePaths = new ArrayList<String>();
		// Keeps JPEG and PNG rows modified after time 0 and sorts them by DATE_TAKEN descending,
		// so the queue, and the list drained from it, start with the newest photo.
		Cursor cursor = cr.query(imageUri,
				new String[]{MediaStore.Images.ImageColumns.DATA,
						MediaStore.Images.ImageColumns._ID,
						MediaStore.Images.ImageColumns.DATE_MODIFIED,
						MediaStore.Images.ImageColumns.LONGITUDE,
						MediaStore.Images.ImageColumns.LATITUDE,
						MediaStore.Images.ImageColumns.WIDTH,
						MediaStore.Images.ImageColumns.HEIGHT,
						MediaStore.Images.ImageColumns.DATE_TAKEN},
				"(" + MediaStore.Images.ImageColumns.MIME_TYPE + "=? or " +
						MediaStore.Images.ImageColumns.MIME_TYPE + "=?) and " + MediaStore.Images.ImageColumns.DATE_MODIFIED + "> ?",
				new String[]{"image/jpeg", "image/png", String.valueOf(0)}, MediaStore.Images.ImageColumns.DATE_TAKEN + " desc ");
		// A null cursor ends the task without posting any event.
		if (cursor != null) {
			int total = cursor.getCount();
			if (total == 0) {
				cursor.close();
				EventBus.getDefault().post(new event_activity_guide_load_finished(true, true, false));
				AlbumManager.getInstance().setScanning(true, total);
				return;
			}
			// The count is reported and posted before any row is read, so the guide can show the
			// total while the rows are still being copied.
			reportPhotoCount(total);
			AlbumManager.getInstance().setLastScanSize(total);
			EventBus.getDefault().post(new event_activity_guide_get_photo_number(total));
			while (cursor.moveToNext()) {
				PicInfoDto pic = new PicInfoDto();
				// DATE_TAKEN is already in milliseconds, while DATE_MODIFIED below is in seconds
				// and is multiplied by 1000 to match.
				pic.setImageTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN)));
				// Zero coordinates are not stored; negative ones are west or south.
				if (cursor.getFloat(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE)) != 0) {
					pic.setLon(cursor.getFloat(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE)));
				}
				if (cursor.getFloat(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE)) != 0) {
					pic.setLat(cursor.getFloat(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE)));
				}
				String picPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				pic.setImage_id(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID)));
				pic.setFileCreateTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED)) * 1000);
				// The WIDTH and HEIGHT columns exist only from Jelly Bean on; on older versions
				// the picture keeps its default size.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
					int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
					pic.setWidth(width);
					pic.setHeight(height);
				}
				// Rows without a path are still queued, just with no path or flag. The flag is 1
				// when the lowercased path contains "/dcim", e.g.
				// "/storage/emulated/0/DCIM/Camera/a.jpg", and 0 otherwise.
				if (picPath != null) {
					if (picPath.toLowerCase().contains("/dcim")) {
						pic.setFlag(1);
					} else {
						pic.setFlag(0);
					}
					pic.setPath(picPath);
					filePaths.add(picPath);
				}
				//将数据放入队列
				try {
					// The queue is unbounded, since it is drained only after the cursor is
					// exhausted.
					queue.put(pic);
					scannedCount++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			cursor.close();

			// drainTo keeps the queue's FIFO order, so the cached list stays sorted newest first.
			ArrayList<PicInfoDto> list = new ArrayList<>(queue.size());
			queue.drainTo(list);
			Bundle photoBundle = new Bundle();
			photoBundle.putParcelableArrayList("photo", list);
			GalleryCache.getInstance().loadPics(photoBundle, "photo");
			// These events are posted only after the pictures are in the cache.
			EventBus.getDefault().post(new InstallStartEvent(1001));
			EventBus.getDefault().post(new event_activity_guide_get_progress_size(30));
		}
	}


	/**
	 * Appends the total as a "count" query parameter after the common parameters, e.g. 250 images
	 * gives "...&count=250", and queues a GET carrying JSON accept and form content-type headers.
	 */
	private void reportPhotoCount(int count) {
		String url = GalleryConstants.URL_SAVE_IMAGE_COUNT;
		// 添加公共参数  
		url = ShareHelper.appendCommonParams(url, context);
		url = url + "&count=" + count;
		StringRequest countRequest = new StringRequest(
				Request.Method.GET, url,
				null, null) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				return headers;
			}
		};
		// Each try times out after 10 seconds, with up to 3 retries and the default backoff
		// multiplier.
		countRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
				3,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AlbumManager.getInstance().createVolleyQueue().add(countRequest);
	}
}
