/*
 * Groups the cached valid pictures into month albums with AlbumBuilder and loads them into
 * GalleryCache under "moment". It then sets AlbumManager's increment-ready flag, which
 * GalleryLoadTask polls before posting its finished event. The picture list is captured in the
 * constructor, so pictures cached later are not included in this run.
 */
package com.cyroren.gallery.service.executor;

import android.os.Bundle;

import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.album.AlbumBuilder;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;

import java.util.ArrayList;
import java.util.List;

public class MomentLoadTask implements Runnable {

	private List<PicInfoDto> photoList;

	public MomentLoadTask() {
		photoList = GalleryCache.getInstance().getValidPics();
	}

	@Override
	public void run() {
		List<AlbumDto> monthAlbumList = AlbumBuilder.buildMonthAlbums(photoList);

		Bundle albumBundle = new Bundle();
		albumBundle.putParcelableArrayList("moment", (ArrayList<AlbumDto>) monthAlbumList);
		GalleryCache.getInstance().loadAlbums(albumBundle, "moment");

		// Set last, so a poller sees the flag only after the month albums are in the cache.
		AlbumManager.getInstance().setIncrementReady(true);
	}
}
