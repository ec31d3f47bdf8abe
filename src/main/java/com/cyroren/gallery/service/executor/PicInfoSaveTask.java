/*
 * Splits the list by row id and hands each part to PicDbWriter in a single call, updates first,
 * then inserts.
 */
package com.cyroren.gallery.service.executor;

import com.cyroren.gallery.service.db.PicDbWriter;
import com.cyroren.gallery.service.dto.PicInfoDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the given photos to the picture table: photos that already have a row id are updated,
 * the others inserted.
 */
public class PicInfoSaveTask implements Runnable {
    private List<PicInfoDto> pics;

    public PicInfoSaveTask(List<PicInfoDto> pics) {
        this.pics = pics;
    }

    @Override
    public void run() {
        if (pics == null || pics.size() == 0) return;
        List<PicInfoDto> stored = new ArrayList<>();
        List<PicInfoDto> added = new ArrayList<>();
        for (PicInfoDto pic : pics) {
            // A row id above 0 means the photo already has a row; 0 or below is treated as new and
            // inserted.
            if (pic.getId() > 0) {
                stored.add(pic);
            } else {
                added.add(pic);
            }
        }
        if (stored.size() > 0) PicDbWriter.updatePics(stored);
        if (added.size() > 0) PicDbWriter.insertPics(added);
    }
}
