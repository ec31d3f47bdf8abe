/*
 * Rebuilds the in-memory gallery from the database on a background thread. Pictures with an id and
 * a path go into GalleryCache. Albums are then split by type into story, travel and person lists,
 * unless nothing has been saved yet, in which case a first location scan is started instead.
 * Afterwards the task polls until AlbumManager reports the increment ready, posts the
 * load-finished event, and only then flushes album removals queued on the way.
 */
package com.cyroren.gallery.service.executor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyroren.gallery.app.BaseApplication;
import com.cyroren.gallery.event.event_activity_guide_load_finished;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.db.DBActionsImpl;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GalleryLoadTask implements Runnable {
	@Override
	public void run() {

		// Reads all readable pictures from time 0 on; entries with an image id of 0 or below, or
		// an empty path, are dropped before they reach the cache.
		List<PicInfoDto> pics = DBActionsImpl.getInstance().getReadablePicsSince(0);
		ArrayList<PicInfoDto> validPics = new ArrayList<>();
		for (PicInfoDto p : pics) {
			if (p.getImage_id() > 0 && !TextUtils.isEmpty(p.getPath())) {
				validPics.add(p);
			}
		}

		Bundle momentBundle = new Bundle();
		momentBundle.putParcelableArrayList("photo", validPics);
		GalleryCache.getInstance().loadPics(momentBundle, "photo");
		List<AlbumDto> albums = DBActionsImpl.getInstance().getOtherAlbums(1005, 0);
		List<AlbumDto> stories = new ArrayList<AlbumDto>();
		List<AlbumDto> travels = new ArrayList<AlbumDto>();
		List<AlbumDto> selfs = new ArrayList<AlbumDto>();
		SharedPreferences spfs = BaseApplication.getAppContext().getSharedPreferences("user_auth", Context.MODE_PRIVATE);
		long lastPhotoId = spfs.getLong("last_photo_id", 0);
		// No stored last photo id and no saved albums marks the first start; that branch loads no
		// album lists and only starts the scan.
		if (lastPhotoId == 0 && (albums == null || albums.size() == 0)) {
			//第一次进入
			AlbumManager.getInstance().saveLocationAndScan();
		} else {
			// Albums that still hold pictures are sorted by type code (1003 to stories, 1002 to
			// travels, 1004 to selfs), and any other type is skipped; albums with no pictures are
			// queued for removal instead.
			for (AlbumDto a : albums) {
				if (a.getPics() != null && a.getPics().size() != 0) {
					if (a.getType() == 1003) {
						stories.add(a);
						continue;
					}
					if (a.getType() == 1002) {
						travels.add(a);
						continue;
					}
					if (a.getType() == 1004) {
						selfs.add(a);
					}
				} else {
					//删除相册
					Bundle albumBundle = new Bundle();
					albumBundle.putParcelable("album", a);
					GalleryCache.getInstance().removeAlbum(albumBundle, a.getType(), "album");
				}
			}


			Bundle storyBundle = new Bundle();

			// The cast holds because each list was created as an ArrayList above.
			storyBundle.putParcelableArrayList("story", (ArrayList<AlbumDto>) stories);

			GalleryCache.getInstance().loadTimeAlbums(storyBundle, "story");

			Bundle travelBundle = new Bundle();
			travelBundle.putParcelableArrayList("travel", (ArrayList<AlbumDto>) travels);

			GalleryCache.getInstance().loadLocationAlbums(travelBundle, "travel");

			Bundle selfBundle = new Bundle();
			selfBundle.putParcelableArrayList("self", (ArrayList<AlbumDto>) selfs);

			GalleryCache.getInstance().loadPersonAlbums(selfBundle, "self");
		}
		// MomentLoadTask sets this flag after caching the month albums, so the finished event
		// waits for them; the loop checks every 100 ms, and an interrupt is only printed and the
		// wait goes on.
		while (!AlbumManager.getInstance().isIncrementReady()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		EventBus.getDefault().post(new event_activity_guide_load_finished(true, true, false));
		// Removals queued in the album loop are applied only after the finished event has been
		// posted.
		GalleryCache.getInstance().flushAlbumRemovals();
	}
}
