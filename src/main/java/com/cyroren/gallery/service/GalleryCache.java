/*
 * Keeps in-memory lists of pics and of four kinds of albums, filled from Bundles, and records each
 * change in one of seven bounded queues, each paired with a pending flag. When a queue passes its
 * fill threshold, or when flushPending is called, it posts a SyncDatabaseEvent with a type code.
 * SyncEventHandler, created by the constructor, receives that event off the posting thread and
 * calls the matching flush method. The flush method drains its queue on AlbumManager's executor
 * and passes the batch to PicDbWriter or AlbumDbWriter. Getters return copies of the cached lists
 * that still share the same element objects.
 */
package com.cyroren.gallery.service;

import android.os.Bundle;
import android.text.TextUtils;

import com.cyroren.gallery.event.InitMomentCacheEvent;
import com.cyroren.gallery.event.SyncDatabaseEvent;
import com.cyroren.gallery.service.album.AlbumHelper;
import com.cyroren.gallery.service.db.AlbumDbWriter;
import com.cyroren.gallery.service.db.PicDbWriter;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.FileUtils;
import com.cyroren.gallery.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * This class provides memory cache of media file, listeners could cache pics or albums into this class
 * and update the medias by the cached data.
 */

public class GalleryCache {
    /**
     * Bound of every change queue; put blocks once a queue holds this many entries. Fill
     * thresholds are 90 for new and updated pics, 80 for album adds, 20 for removals and album
     * updates. albumPicsQueue has no threshold, so it is written only after flushPending.
     */
    public static final int QUEUE_CAPACITY = 100;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile GalleryCache instance;
    /**
     * A flush method does nothing unless its flag is set. The flag is set after an entry is queued
     * and cleared before the queue is drained, so an entry queued during a write sets it again.
     */
    private AtomicBoolean updatedPicsPending = new AtomicBoolean(false);
    private AtomicBoolean newPicsPending = new AtomicBoolean(false);
    private AtomicBoolean removedPicsPending = new AtomicBoolean(false);
    private AtomicBoolean albumUpdatePending = new AtomicBoolean(false);
    private AtomicBoolean albumAddPending = new AtomicBoolean(false);
    private AtomicBoolean albumRemovePending = new AtomicBoolean(false);
    private AtomicBoolean albumPicsPending = new AtomicBoolean(false);
    /**
     * When true, loadPics marks new pics as pending, and loadTimeAlbums and loadLocationAlbums
     * queue every album they keep for insertion.
     */
    private AtomicBoolean recordChanges = new AtomicBoolean(false);

    /**
     * Each single call on these wrappers is synchronized on the list itself. The same monitor is
     * taken explicitly in removePic.
     */
    private volatile List<PicInfoDto> pics = Collections.synchronizedList(new ArrayList<PicInfoDto>());
    private volatile List<AlbumDto> albums = Collections.synchronizedList(new ArrayList<AlbumDto>());
    private volatile List<AlbumDto> timeAlbums = Collections.synchronizedList(new ArrayList<AlbumDto>());
    private volatile List<AlbumDto> locationAlbums = Collections.synchronizedList(new ArrayList<AlbumDto>());
    private volatile List<AlbumDto> personAlbums = Collections.synchronizedList(new ArrayList<AlbumDto>());

    /**
     * Entries waiting for a database write; each is drained in one batch by its flush method.
     */
    private BlockingQueue<PicInfoDto> updatedPicQueue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
    private BlockingQueue<PicInfoDto> newPicQueue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
    private BlockingQueue<PicInfoDto> removedPicQueue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
    private BlockingQueue<AlbumDto> albumUpdateQueue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
    private BlockingQueue<AlbumDto> albumAddQueue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
    private BlockingQueue<AlbumDto> albumRemoveQueue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
    private BlockingQueue<AlbumDto> albumPicsQueue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);

    /**
     * The handler is not stored; its EventBus registration keeps it receiving sync events for this
     * cache.
     */
    private GalleryCache() {
        new SyncEventHandler();
    }

    /**
     * The unlocked check skips the monitor once the instance exists. The second check inside the
     * lock stops two racing threads from building two caches.
     */
    public static GalleryCache getInstance() {
        if (instance == null) {
            synchronized (GalleryCache.class) {
                if (instance == null) {
                    instance = new GalleryCache();
                }
            }
        }
        return instance;
    }

    public void setRecordChanges(boolean recordChanges) {
        this.recordChanges.set(recordChanges);
    }

    public boolean isRecordChanges() {
        return recordChanges.get();
    }

    /**
     * Replaces the cached pics with the non-null entries of the list stored under key; the bundle
     * must hold such a list. It posts STATE_START, while loadAlbums posts STATE_DONE, so pics are
     * loaded before albums.
     */
    public void loadPics(Bundle bundle, String key) {
        pics.clear();
        List<PicInfoDto> list = bundle.getParcelableArrayList(key);
        for (PicInfoDto dto : list) {
            if (dto != null) {
                pics.add(dto);
            }
        }

        // Only the flag is set here; the loaded pics are not queued.
        if (recordChanges.get()) {
            newPicsPending.set(true);
        }
        EventBus.getDefault().post(new InitMomentCacheEvent(InitMomentCacheEvent.STATE_START));
    }

    public void loadAlbums(Bundle bundle, String key) {
        albums.clear();
        List<AlbumDto> list = bundle.getParcelableArrayList(key);
        for (AlbumDto dto : list) {
            if (dto != null) {
                albums.add(dto);

            }
        }
        EventBus.getDefault().post(new InitMomentCacheEvent(InitMomentCacheEvent.STATE_DONE));
    }

    /**
     * Albums with a pic count of zero or less are skipped. For example, an album with pic_cnt 0 is
     * neither cached nor queued.
     */
    public void loadTimeAlbums(Bundle bundle, String key) {
        timeAlbums.clear();
        List<AlbumDto> list = bundle.getParcelableArrayList(key);
        for (AlbumDto dto : list) {
            if (dto != null && dto.getPic_cnt() > 0) {
                timeAlbums.add(dto);

                if (recordChanges.get()) {
                    queueAlbumAdd(dto);
                }
            }
        }
    }

    /**
     * Unlike loadTimeAlbums, no pic-count filter applies, so every non-null album is kept.
     */
    public void loadLocationAlbums(Bundle bundle, String key) {
        locationAlbums.clear();
        List<AlbumDto> list = bundle.getParcelableArrayList(key);
        for (AlbumDto dto : list) {
            if (dto != null) {
                locationAlbums.add(dto);

                if (recordChanges.get()) {
                    queueAlbumAdd(dto);
                }
            }
        }
    }

    /**
     * Person albums are never queued, whatever recordChanges holds.
     */
    public void loadPersonAlbums(Bundle bundle, String key) {
        personAlbums.clear();
        List<AlbumDto> list = bundle.getParcelableArrayList(key);
        for (AlbumDto dto : list) {
            if (dto != null) {
                personAlbums.add(dto);
            }
        }
    }

    /**
     * Snapshots pics, then keeps only entries with an image id above zero and a non-empty path.
     * For example, [A(id 5, "/a.jpg"), B(id 0, "/b.jpg"), C(id 7, "")] yields [A].
     */
    public List<PicInfoDto> getValidPics() {
        List<PicInfoDto> data = new ArrayList<>(pics.size());
        // Collections.copy needs a destination at least as long as the source, so the list is
        // first padded with nulls up to pics.size().
        Collections.addAll(data, new PicInfoDto[pics.size()]);
        Collections.copy(data, pics);

        List<PicInfoDto> validPics = new ArrayList<>();
        for (PicInfoDto pic : data) {
            if (pic.getImage_id() > 0 && !TextUtils.isEmpty(pic.getPath())) {
                validPics.add(pic);
            }
        }
        return validPics;
    }

    /**
     * Shallow copy: callers may reorder the returned list freely, but changes to an AlbumDto
     * inside it also change the cached album.
     */
    public List<AlbumDto> getAlbums() {
        ArrayList<AlbumDto> data = new ArrayList<>();
        Collections.addAll(data, new AlbumDto[albums.size()]);
        Collections.copy(data, albums);
        return data;
    }

    public List<AlbumDto> getTimeAlbums() {
        ArrayList<AlbumDto> data = new ArrayList<>();
        Collections.addAll(data, new AlbumDto[timeAlbums.size()]);
        Collections.copy(data, timeAlbums);
        return data;

    }

    public List<AlbumDto> getLocationAlbums() {
        ArrayList<AlbumDto> data = new ArrayList<>();
        Collections.addAll(data, new AlbumDto[locationAlbums.size()]);
        Collections.copy(data, locationAlbums);
        return data;
    }

    public List<AlbumDto> getPersonAlbums() {
        ArrayList<AlbumDto> data = new ArrayList<>();
        Collections.addAll(data, new AlbumDto[personAlbums.size()]);
        Collections.copy(data, personAlbums);
        return data;
    }

    /**
     * Ignores a null pic or one whose image id is zero or less. A pic is added to the cache and
     * queued for insertion only if no cached pic has the same positive image id. The duplicate
     * scan always walks the whole list.
     */
    public void addPic(Bundle bundle, String key) {
        PicInfoDto dto = bundle.getParcelable(key);
        if (dto != null && dto.getImage_id() > 0) {
            boolean existed = false;
            for (int j = 0; j < pics.size(); j++) {
                if (pics.get(j) != null) {
                    if (pics.get(j).getImage_id() > 0 && dto.getImage_id() == pics.get(j).getImage_id()) {
                        existed = true;
                    }
                }
            }
            if (!existed) {
                pics.add(dto);
                try {
                    // Blocks while the queue is full, which the 90-entry threshold below tries to
                    // prevent.
                    newPicQueue.put(dto);
                    // write to the database before the queue runs full
                    if (newPicQueue.size() >= QUEUE_CAPACITY * 0.9) {
                        // 100 * 0.9 = 90.0, so the 90th queued pic posts code 1001, which runs
                        // flushNewPics.
                        postSyncEvent(1001);
                    }
                    newPicsPending.set(true);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Accepts a pic with a positive id or image id, but looks up the cached pic by image id only.
     * Location fields are always copied. Path and thumbnail are copied only when they are
     * non-empty and exist on disk. A cached id of 0 takes the incoming id. For example, cached id
     * 0 and incoming id 12 gives 12, and the pic goes to the update queue. With both ids 0, it
     * goes to the insert queue.
     */
    public void updatePic(Bundle bundle, String key) {
        PicInfoDto sourcePic = bundle.getParcelable(key);
        if (sourcePic != null && (sourcePic.getId() > 0 || sourcePic.getImage_id() > 0)) {
            PicInfoDto targetPic = null;
            for (PicInfoDto picInfo : pics) {
                if (picInfo.getImage_id() == sourcePic.getImage_id()) {
                    targetPic = picInfo;
                    break;
                }
            }

            if (targetPic != null) {
                targetPic.setPoiType(sourcePic.getPoiType());
                targetPic.setProvince(sourcePic.getProvince());
                targetPic.setDistrict(sourcePic.getDistrict());
                targetPic.setStreet(sourcePic.getStreet());
                targetPic.setCity(sourcePic.getCity());
                targetPic.setCountry(sourcePic.getCountry());
                targetPic.setIfGetLoc(sourcePic.getIfGetLoc());
                if (!TextUtils.isEmpty(sourcePic.getPath()) && FileUtils.exists(sourcePic.getPath())) {
                    targetPic.setPath(sourcePic.getPath());
                }
                if (!TextUtils.isEmpty(sourcePic.getThumbNailPath()) && FileUtils.exists(sourcePic.getThumbNailPath())) {
                    targetPic.setThumbNailPath(sourcePic.getThumbNailPath());
                }
                if (targetPic.getId() == 0) {
                    targetPic.setId(sourcePic.getId());
                }

                // pics that already have a database id are updated, the others inserted
                if (targetPic.getId() > 0) {
                    try {
                        // The cached object is queued, not the incoming one, so later edits before
                        // the flush are part of the same write.
                        updatedPicQueue.put(targetPic);
                        updatedPicsPending.set(true);
                        if (updatedPicQueue.size() >= QUEUE_CAPACITY * 0.9) {
                            postSyncEvent(1002);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        newPicQueue.put(targetPic);
                        newPicsPending.set(true);
                        if (newPicQueue.size() >= QUEUE_CAPACITY * 0.9) {
                            postSyncEvent(1001);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Needs a positive id. It removes the first cached pic matching either that id or the image
     * id. The incoming pic is queued for deletion even when nothing in the cache matched.
     */
    public void removePic(Bundle bundle, String key) {
        PicInfoDto dto = bundle.getParcelable(key);
        if (dto != null && dto.getId() > 0) {
            int targetIndex = -1;
            for (int j = 0; j < pics.size(); j++) {
                if ((pics.get(j).getId() == dto.getId() && dto.getId() > 0) || pics.get(j).getImage_id() == dto.getImage_id()) {
                    targetIndex = j;
                    break;
                }
            }

            // Taken on the list itself, the monitor Collections.synchronizedList also uses for its
            // own calls.
            synchronized (pics) {
                if (targetIndex >= 0) {
                    pics.remove(targetIndex);
                }
            }

            try {
                removedPicQueue.put(dto);
                removedPicsPending.set(true);
                // 100 * 0.2 = 20.0, so deletions flush after 20 queued pics, sooner than inserts.
                if (removedPicQueue.size() >= QUEUE_CAPACITY * 0.2) {
                    postSyncEvent(1003);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs a non-empty album id and at least one pic. Type codes pick the list: 1001 albums, 1002
     * location, 1003 time, 1004 person. An unknown type is not cached but is still queued for
     * insertion.
     */
    public void addAlbum(Bundle bundle, int albumType, String key) {
        AlbumDto dto = bundle.getParcelable(key);
        if (dto != null && !TextUtils.isEmpty(dto.getAlbumId()) && dto.getPics() != null && dto.getPics().size() != 0) {
            if (albumType == 1001) {
                albums.add(dto);
            } else if (albumType == 1003) {
                timeAlbums.add(dto);
            } else if (albumType == 1002) {
                locationAlbums.add(dto);
            } else if (albumType == 1004) {
                personAlbums.add(dto);
            }

            queueAlbumAdd(dto);
        }
    }

    /**
     * Shared by addAlbum and the two recording loaders. The 80-entry threshold posts 1004, which
     * runs flushAlbumAdds.
     */
    private void queueAlbumAdd(AlbumDto dto) {
        try {
            albumAddQueue.put(dto);
            albumAddPending.set(true);
            if (albumAddQueue.size() >= QUEUE_CAPACITY * 0.8) {
                postSyncEvent(1004);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike addAlbum, an unknown type returns before anything is queued. A match needs either the
     * same positive id or an album id equal ignoring case.
     */
    public void removeAlbum(Bundle bundle, int albumType, String key) {
        AlbumDto dto = bundle.getParcelable(key);
        if (dto != null && !TextUtils.isEmpty(dto.getAlbumId())) {
            List<AlbumDto> targetAlbums = null;
            if (albumType == 1001) {
                targetAlbums = this.albums;
            } else if (albumType == 1002) {
                targetAlbums = locationAlbums;
            } else if (albumType == 1003) {
                targetAlbums = this.timeAlbums;
            } else if (albumType == 1004) {
                targetAlbums = this.personAlbums;
            } else {
                return;
            }

            int targetIndex = -1;
            // There is no break, so the last match wins. With album ids "a1" and "A1" cached,
            // removing "a1" drops only the "A1" entry.
            for (int j = 0; j < targetAlbums.size(); j++) {
                if ((dto.getId() > 0 && targetAlbums.get(j).getId() == dto.getId()) || (targetAlbums.get(j).getAlbumId().equalsIgnoreCase(dto.getAlbumId()))) {
                    targetIndex = j;
                }
            }

            if (targetIndex >= 0) {
                targetAlbums.remove(targetIndex);
            }

            try {
                // Queued for deletion even when no cached album matched.
                albumRemoveQueue.put(dto);
                albumRemovePending.set(true);
                if (albumRemoveQueue.size() >= QUEUE_CAPACITY * 0.2) {
                    postSyncEvent(1006);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the cached album the same way as removeAlbum, with the last match winning, and
     * overwrites its fields. pic_cnt comes from the incoming pic list size. Nothing happens if no
     * album matches. The update is queued only when needPersistence is true.
     */
    public void updateAlbum(Bundle bundle, int albumType, String key, boolean needPersistence) {
        AlbumDto albumDto = bundle.getParcelable(key);
        if (albumDto != null && !TextUtils.isEmpty(albumDto.getAlbumId()) && albumDto.getPics() != null && albumDto.getPics().size() != 0) {
            List<AlbumDto> targetAlbums = null;
            if (albumType == 1001) {
                targetAlbums = this.albums;
            } else if (albumType == 1002) {
                targetAlbums = locationAlbums;
            } else if (albumType == 1003) {
                targetAlbums = this.timeAlbums;
            } else if (albumType == 1004) {
                targetAlbums = this.personAlbums;
            } else {
                return;
            }

            int targetIndex = -1;
            for (int j = 0; j < targetAlbums.size(); j++) {
                if ((albumDto.getId() > 0 && targetAlbums.get(j).getId() == albumDto.getId()) || (targetAlbums.get(j).getAlbumId().equalsIgnoreCase(albumDto.getAlbumId()))) {
                    targetIndex = j;
                }
            }

            if (targetIndex != -1) {
                if ((albumDto.getPics() != null && albumDto.getPics().size() != 0)) {
                    AlbumDto localAlbumDto = targetAlbums.get(targetIndex);
                    localAlbumDto.setEnd_time(albumDto.getEnd_time());
                    localAlbumDto.setPic_cnt(albumDto.getPics().size());
                    localAlbumDto.setAddress(albumDto.getAddress());
                    localAlbumDto.setName(albumDto.getName());
                    localAlbumDto.setModify_time(albumDto.getModify_time());
                    // The cached pic list takes the incoming pics in place. The copy comes first,
                    // since the incoming album may be the cached one itself.
                    List<PicInfoDto> incomingPics = new ArrayList<>(albumDto.getPics());
                    localAlbumDto.getPics().clear();
                    localAlbumDto.getPics().addAll(incomingPics);
                    localAlbumDto.setTime_str(albumDto.getTime_str());
                } else {
                    targetAlbums.remove(targetIndex);
                }

                if (needPersistence) {
                    try {
                        // The incoming album is queued, not the cached one it was merged into.
                        albumUpdateQueue.put(albumDto);
                        albumUpdatePending.set(true);
                        if (albumUpdateQueue.size() >= QUEUE_CAPACITY * 0.2) {
                            postSyncEvent(1005);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The list is chosen from the album's own type: 1003 time, 1002 location, and any other value,
     * 1001 included, person. The last album whose id matches ignoring case takes the incoming pic
     * list by reference.
     */
    public void updateAlbumPics(Bundle bundle, String key) {
        AlbumDto dto = bundle.getParcelable(key);
        if (dto != null && !TextUtils.isEmpty(dto.getAlbumId())) {
            List<AlbumDto> targetAlbums;
            if (dto.getType() == 1003) {
                targetAlbums = timeAlbums;
            } else if (dto.getType() == 1002) {
                targetAlbums = locationAlbums;
            } else {
                targetAlbums = personAlbums;
            }

            AlbumDto targetAlbum = null;
            for (AlbumDto aAlbum : targetAlbums) {
                if (dto.getAlbumId().equalsIgnoreCase(aAlbum.getAlbumId())) {
                    targetAlbum = aAlbum;
                }
            }
            if (targetAlbum != null) {
                targetAlbum.setPics(dto.getPics());
                targetAlbum.setPic_cnt(dto.getPics().size());
                Logger.debug("test01","albumDto.getPics():" + dto.getPics().size());

                try {
                    // No size check here, so these entries are written only when flushPending
                    // posts 1008.
                    albumPicsQueue.put(targetAlbum);
                    albumPicsPending.set(true);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts one event for each non-empty queue, then always posts 1007 last, which calls
     * PicDbWriter.finishSync.
     */
    public void flushPending() {
        if (newPicQueue.size() > 0) {
            postSyncEvent(1001);
        }

        if (removedPicQueue.size() > 0) {
            postSyncEvent(1003);
        }

        if (updatedPicQueue.size() > 0) {
            postSyncEvent(1002);
        }

        if (albumAddQueue.size() > 0) {
            postSyncEvent(1004);
        }

        if (albumUpdateQueue.size() > 0) {
            postSyncEvent(1005);
        }

        if (albumRemoveQueue.size() > 0) {
            postSyncEvent(1006);
        }

        if (albumPicsQueue.size() > 0) {
            postSyncEvent(1008);
        }

        postSyncEvent(1007);
    }

    /**
     * Each flush method works the same way on its own queue and flag. It runs on the shared
     * executor, skips the work when its flag is clear, and writes the drained batch in one call.
     */
    public void flushUpdatedPics() {
        AlbumManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (updatedPicsPending.get()) {
                    updatedPicsPending.set(false);
                    ArrayList<PicInfoDto> data = new ArrayList<>();
                    updatedPicQueue.drainTo(data);
                    // Writes pics that already have a database id, as routed by updatePic.
                    PicDbWriter.updatePics(data);
                }
            }
        });
    }

    public void flushNewPics() {
        AlbumManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (newPicsPending.get()) {
                    newPicsPending.set(false);
                    ArrayList<PicInfoDto> data = new ArrayList<>();
                    newPicQueue.drainTo(data);
                    // Entries come from addPic, and from updatePic for pics with no database id.
                    PicDbWriter.insertPics(data);
                }
            }
        });
    }


    public void flushRemovedPics() {
        AlbumManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (removedPicsPending.get()) {
                    removedPicsPending.set(false);
                    ArrayList<PicInfoDto> data = new ArrayList<>();
                    removedPicQueue.drainTo(data);
                    // Deletes the pics queued by removePic, as they arrived, not the cached
                    // copies.
                    PicDbWriter.deletePics(data);
                }
            }
        });
    }


    public void flushAlbumUpdates() {
        AlbumManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (albumUpdatePending.get()) {
                    albumUpdatePending.set(false);
                    ArrayList<AlbumDto> data = new ArrayList<>();
                    albumUpdateQueue.drainTo(data);
                    // Both the album rows and their pic links are rewritten from the incoming
                    // albums that updateAlbum queued.
                    AlbumDbWriter.updateAlbums(data);
                    AlbumDbWriter.updateAlbumPics(data);
                }
            }
        });
    }

    public void flushAlbumAdds() {
        AlbumManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (albumAddPending.get()) {
                    albumAddPending.set(false);
                    ArrayList<AlbumDto> data = new ArrayList<>();
                    albumAddQueue.drainTo(data);
                    // Inserts albums queued by addAlbum and by the recording loaders.
                    AlbumDbWriter.insertAlbums(data);
                }
            }
        });
    }

    public void flushAlbumRemovals() {
        AlbumManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (albumRemovePending.get()) {
                    albumRemovePending.set(false);
                    ArrayList<AlbumDto> data = new ArrayList<>();
                    albumRemoveQueue.drainTo(data);
                    // Deletes albums queued by removeAlbum, including ones the cache never held.
                    AlbumDbWriter.deleteAlbums(data);
                }
            }
        });
    }

    public void flushAlbumPics() {
        AlbumManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (albumPicsPending.get()) {
                    albumPicsPending.set(false);
                    ArrayList<AlbumDto> data = new ArrayList<>();
                    albumPicsQueue.drainTo(data);
                    // Same two writes as flushAlbumUpdates, but for the cached albums
                    // updateAlbumPics changed.
                    AlbumDbWriter.updateAlbums(data);
                    AlbumDbWriter.updateAlbumPics(data);
                }
            }
        });
    }

    /**
     * Only general albums are filled in. An album with an empty address gets the city names joined
     * from its pics. Albums that already have an address keep it.
     */
    public void fillAddresses() {
        for (AlbumDto dto : albums) {
            if (TextUtils.isEmpty(dto.getAddress())) {
                dto.setAddress(AlbumHelper.joinCityNames(dto.getPics()));

            }
        }
    }

    /**
     * Codes map in SyncEventHandler: 1001 new pics, 1002 updated pics, 1003 removed pics, 1004
     * album adds, 1005 album updates, 1006 album removals, 1007 finish, 1008 album pics. These
     * differ from the album type codes 1001 to 1004 used elsewhere in this class.
     */
    private void postSyncEvent(int type) {
        SyncDatabaseEvent evt = new SyncDatabaseEvent(type);
        EventBus.getDefault().post(evt);
    }
}
