/*
 * Checks whether any cached picture whose source file exists lacks a thumbnail of the same file
 * name in the app's thumbnail folder; if so, it binds the thumbnail service. The picture list is
 * taken from GalleryCache when the task is built, not when it runs.
 */
package com.cyroren.gallery.service.executor;

import com.cyroren.gallery.app.BaseApplication;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MissingFileCheckTask implements Runnable {
	List<PicInfoDto> photos;

	public MissingFileCheckTask() {
		photos = GalleryCache.getInstance().getValidPics();
	}

	@Override
	public void run() {
		String thumbsDir = BaseApplication.getInstance().getThumbsDir();

		// A folder that is gone is made again, so the thumbnails can be rebuilt into it.
		new File(thumbsDir).mkdirs();

		List<String> missedFile = new ArrayList<>();
		for (int i = 0; i < photos.size(); i++) {
			PicInfoDto pic = photos.get(i);

			File file = new File(pic.getPath());

			// 原图存在但缩略图缺失
			if (!FileUtils.fileExists(BaseApplication.getInstance().getThumbsDir() + File.separator + file.getName()) && FileUtils.fileExists(pic.getPath())) {
				missedFile.add(pic.getPath());
			}

		}

		// Only whether anything is missing matters here; the collected paths are not passed to the
		// service.
		if (missedFile.size() > 0) {
			AlbumManager.getInstance().bindThumbService();
		}
	}
}
