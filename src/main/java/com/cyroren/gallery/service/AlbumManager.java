/*
 * Process-wide singleton that coordinates photo scanning, location and auto-album setup, thumbnail
 * generation and festival lookup, and holds groupings that screens share. All background work goes
 * to one cached thread pool. Steps are chained by EventBus events, which this object subscribes to
 * when it is constructed, and numeric type codes pick the next step: install type 1001 pulls
 * location, 1002 records it and saves cities, and 1003 ends the sequence. Scan state and the saved
 * city list are kept in the user_auth SharedPreferences. So appContext must be set, by the caller
 * or by the constructor's first task, before any method reads preferences.
 */
package com.cyroren.gallery.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.cyroren.gallery.app.BaseApplication;
import com.cyroren.gallery.event.IncreaseScanEvent;
import com.cyroren.gallery.event.InitMomentCacheEvent;
import com.cyroren.gallery.event.InstallStartEvent;
import com.cyroren.gallery.event.SyncCacheEvent;
import com.cyroren.gallery.event.event_activity_guide_load_finished;
import com.cyroren.gallery.model.FestivalDay;
import com.cyroren.gallery.remote.FestivalService;
import com.cyroren.gallery.service.album.AlbumHelper;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.service.executor.AlbumNameRunnable;
import com.cyroren.gallery.service.executor.AutoAlbumRunnable;
import com.cyroren.gallery.service.executor.ContentChangedRunnable;
import com.cyroren.gallery.service.executor.GalleryLoadTask;
import com.cyroren.gallery.service.executor.IncreaseImputeRunnable;
import com.cyroren.gallery.service.executor.MediaScanTask;
import com.cyroren.gallery.service.executor.MissingFileCheckTask;
import com.cyroren.gallery.service.executor.MomentLoadTask;
import com.cyroren.gallery.service.executor.NamedThreadFactory;
import com.cyroren.gallery.service.executor.PullLocationRunnable;
import com.cyroren.gallery.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AlbumManager {
    private static final String TAG = "AlbumManager";
    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AlbumManager sInstance=null;
    /**
     * In the shown code this is only written, and it is cleared when an IncreaseScanEvent of type
     * 1005 arrives.
     */
    private volatile boolean paused;//控制找到增加地址的声明
    private Context appContext;

    /**
     * loadLastScanTime restores this from the last_scan_size preference and saveLastScanDate
     * writes it back. setScanning sets it together with scanning.
     */
    private volatile int lastScanSize;//最后一次扫描新增的照片数

    public boolean isIncrementReady() {
        return incrementReady;
    }

    public void setIncrementReady(boolean incrementReady) {
        this.incrementReady = incrementReady;
    }

    private volatile boolean incrementReady=false;//全部图片缓存是否完成

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Sets the flag and the count under the instance lock, so they change as one step for other
     * synchronized callers.
     */
    public synchronized void setScanning(boolean scanning,int lastItems) {
        this.scanning = scanning;
        this.lastScanSize=lastItems;
    }

    private boolean scanning=false;

    public void setLastScanSize(int lastScanSize) {
        this.lastScanSize = lastScanSize;
    }

    public int getLastScanSize() {
        return lastScanSize;
    }



    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }

    /**只初始化列表*/
    private static volatile boolean cacheLoaded=false;
    /**
     * Returns true only when no city list has been saved and has_pulled_location is still false.
     * loadLastScanTime runs first only to refresh lastScanSize, and its returned date is dropped.
     */
    public boolean needsInitialScan(){
        loadLastScanTime();
        String locs=getSavedLocation();
        boolean hasPulledLocation=appContext.getSharedPreferences("user_auth",Context
                .MODE_PRIVATE)
                .getBoolean("has_pulled_location",false);

        if(TextUtils.isEmpty(locs)&&!hasPulledLocation){
            return true;
        }

        return false;
    }
    /**初始列表扫描*/
    public void startInitialScan(){

        // The check runs on the pool, so the caller returns at once. cacheLoaded is static, so
        // once it is set later calls do nothing. recordChanges is set before the scan is queued,
        // and the 1003 install step clears it again.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(!cacheLoaded){
                    GalleryCache.getInstance().setRecordChanges(true);
                    cacheLoaded=true;
                    // scanTask is kept in a field, so the same MediaScanTask is not queued a
                    // second time.
                    if(scanTask==null){
                        scanTask=new MediaScanTask(appContext);
                        synchronized (scanTask){
                            executor.execute(scanTask);
                        }
                    }
                }
            }
        });
    }

    public void startIncrementScan(){
        Logger.debug(TAG,"startIncrementScan, thread id:"+Thread.currentThread()
                .getId());

        // No ContentChangedRunnable is queued while recordChanges is on, that is, from
        // startInitialScan until the 1003 install step.
        if(!GalleryCache.getInstance().isRecordChanges()){
            ContentChangedRunnable runnable=new ContentChangedRunnable(appContext);
            executor.execute(runnable);
        }


    }

    private static final String CACHE_DIR_NAME="volley";

    /**
     * This and the fields below are plain holders that screens set and read through accessors,
     * with no locking.
     */
    private List<Pair<Long, List<PicInfoDto>>> dateGroups;//针对回忆相册增加
    /**
     * findPicByPath searches this list, so it must be set before that call.
     */
    private List<Pair<Long, List<PicInfoDto>>> groupedPics;//全局缓存的分组数据
    private AlbumDto currentAlbum;//打开相册相册组
    private List<Pair<Long,List<PicInfoDto>>> filteredGroups;//预览过滤后的列表
    private HashMap<PicInfoDto,Boolean> albumCheckedMap;
    private HashMap<PicInfoDto,Boolean> groupCheckedMap;
    /**
     * Starts at 0 and changes only through setPageIndex.
     */
    private int pageIndex=0;//预览的当前页





    public void startPreloadTask(){
        GalleryLoadTask runnable=new GalleryLoadTask();
        executor.execute(runnable);
    }



    /**
     * BIND_AUTO_CREATE starts PhotoThumbService if it is not running. Thumbnail work begins in
     * thumbServiceConnection once the binding connects.
     */
    public void bindThumbService() {//在第一次安装时需要传入绑定任务
        Intent intent = new Intent(appContext.getApplicationContext(), PhotoThumbService.class);
        appContext.getApplicationContext().bindService(intent, thumbServiceConnection, Context.BIND_AUTO_CREATE);

    }

    public void unbindThumbService() {
        appContext.getApplicationContext().unbindService(thumbServiceConnection);
    }

    /**
     * Set when the service connects and reset to null when it disconnects.
     */
    private PhotoThumbAction thumbService;
    private MediaScanTask scanTask;



    /**
     * Changes only through setLastScanTime. loadLastScanTime returns the stored date without
     * writing this field.
     */
    private long lastScanTime=0;//加载缓存文件的最后一次扫描时间
    private long lastIncrementTime=0;//最后增加照片时间

    /**
     * Loaded by getFestivalDay on its first call and kept after that.
     */
    private JSONObject festivalJson;
    /**
     * 后台执行线程池
     */
    private ExecutorService executor =
            Executors.newCachedThreadPool(new NamedThreadFactory());

    private ServiceConnection thumbServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
           // asInterface returns the service's own object when it lives in this process, or a
           // Proxy that makes binder transactions when it does not.
           thumbService = PhotoThumbAction.Stub.asInterface(binder);
            List<PicInfoDto> pics= GalleryCache.getInstance().getValidPics();
            // Nothing is sent when the cache has no valid pics. Otherwise all paths go in one
            // batch, so three pics give a three-element array.
            if(pics==null||pics.size()==0)return;

            String[] paths=new String[pics.size()];
            for(int i=0;i<pics.size();i++){
                paths[i]=pics.get(i).getPath();
            }
            try {
                // PhotoThumbService's implementation starts a thread and returns, so this call
                // does not wait for the thumbnails.
                thumbService.generateThumbs(paths, BaseApplication.getInstance()
                        .getThumbsDir());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            thumbService = null;
        }
    };

    private AlbumManager(){
        // Registration happens at construction, so events reach this instance from the first
        // getInstance call on.
        EventBus.getDefault().register(this);

        executor.execute(new Runnable() {
            @Override public void run() {
                // Fills appContext from BaseApplication only if setAppContext has not already done
                // so, and then syncs the festival data.
                if(appContext==null){
            appContext= BaseApplication.getAppContext();
        }
                FestivalService.syncFestivalData(appContext);

            }
        });

    }

    /**
     * The unlocked check keeps later calls cheap. The second check inside the lock stops two
     * threads that raced past the first check from both constructing an instance.
     */
    public static AlbumManager getInstance(){
        if(sInstance==null){
            synchronized (AlbumManager.class){
                if(sInstance==null){
                    sInstance=new AlbumManager();

                }
            }
        }

        return sInstance;
    }


    /**
     * In ASYNC mode each call runs on an EventBus background thread, so the blocking commit and
     * list work stay off the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void installStartScan(InstallStartEvent installStartEvent){
        // 1001 queues the location pull and binds the thumbnail service.
        if(installStartEvent.getType()== 1001){
            PullLocationRunnable runnable=new PullLocationRunnable();
            executor.execute(runnable);
            bindThumbService();//绑定生成缩率图任务
        }else if(installStartEvent.getType()== 1002){
            // 1002 commits has_pulled_location, so needsInitialScan returns false from then on. It
            // then flushes new pics, queues moment loading and saves the top cities.
            SharedPreferences locationPreferences=appContext.getSharedPreferences("user_auth",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=locationPreferences.edit();
            editor.putBoolean("has_pulled_location", true);
            editor.commit();
            GalleryCache.getInstance().flushNewPics();
            Logger.debug("AlbumManager","init moment in albumManager installStartScan");
            executor.execute(new MomentLoadTask());
            Logger.debug("AlbumManager", "receive location finished msg and begin " +
                    "init auto album");
            saveLocationAndScan();
        }else if(installStartEvent.getType()==
                1003){

            // 1003 reports that guide loading is finished, queues album naming, flushes pending
            // changes and clears recordChanges, which lets startIncrementScan queue work again.
            EventBus.getDefault().post(new event_activity_guide_load_finished(true,true,true));

            AlbumNameRunnable runnable=new AlbumNameRunnable(appContext);
            executor.execute(runnable);

            GalleryCache.getInstance().flushPending();
            GalleryCache.getInstance().setRecordChanges(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void increaseScan(IncreaseScanEvent increaseScanFinishEvent){
        // 1001 checks for missing files and passes both pic lists on in a SyncCacheEvent
        // of type 2001. 1002 hands the same data to IncreaseImputeRunnable. 1005 clears paused and
        // fills addresses. Other types are ignored.
        if(increaseScanFinishEvent.getType()==1001){
            // The check task is queued while the sync event is posted right away, so the two may
            // run in either order.
            MissingFileCheckTask task=new MissingFileCheckTask();
            executor.execute(task);

            SyncCacheEvent cacheEvent=new SyncCacheEvent(SyncCacheEvent.SYNC_PICS);
            cacheEvent.setAddedPics(increaseScanFinishEvent.getAddedPics());
            cacheEvent.setRemovedPics(increaseScanFinishEvent.getRemovedPics());
            EventBus.getDefault().post(cacheEvent);

        }else if(increaseScanFinishEvent.getType()== 1002 ){
            IncreaseImputeRunnable
                    runnable=new IncreaseImputeRunnable(increaseScanFinishEvent.getAddedPics(),increaseScanFinishEvent.getRemovedPics
                    ());
            executor.execute(runnable);
        }else if(increaseScanFinishEvent.getType()==1005){
            paused=false;
            GalleryCache.getInstance().fillAddresses();
        }
    }




    /**
     * BACKGROUND mode delivers on the posting thread when that is not the main thread, or else on
     * EventBus's background thread. The loading itself is handed to the pool.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void initMomentCache(InitMomentCacheEvent cacheEvent){
        if(cacheEvent.state== InitMomentCacheEvent.STATE_START){
            Logger.debug("AlbumManager","begin init moment in AlbumManager initMomentCache");
            executor.execute(new MomentLoadTask());
        }
    }

    /**
     * 加载最后一次扫描的长度
     * @return 扫描上次时长
     */
    public long loadLastScanTime(){
        SharedPreferences preferences=appContext.getSharedPreferences("user_auth", Context
                .MODE_PRIVATE);
        // Reading also overwrites lastScanSize with the stored count, which is 0 when none was
        // saved. The returned date is also 0 when none was saved.
        lastScanSize=preferences.getInt("last_scan_size",0);
        return preferences.getLong("last_scan_date",0);
    }

    // Save last scan time
    private void saveLastScanDate(long time) {
        SharedPreferences preferences =
                appContext.getSharedPreferences("user_auth", Context.MODE_PRIVATE);
        // The date and the current lastScanSize are written together, and commit blocks until they
        // are stored.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_scan_date", time);
        editor.putInt("last_scan_size", lastScanSize);
        editor.commit();
    }
    public String getSavedLocation(){
        SharedPreferences preferences=appContext.getSharedPreferences("user_auth",Context
                .MODE_PRIVATE);
        String savedLocation="";
        savedLocation=preferences.getString("location",savedLocation);
        // A missing key and a stored empty string both come back as null, so callers need only
        // test for null.
        if(TextUtils.isEmpty(savedLocation)){
            return null;
        }

        return savedLocation;
    }

    public void saveLocationAndScan(){
        List<PicInfoDto> pics= GalleryCache.getInstance().getValidPics();
        // With no valid pics, or no top cities below, 1003 is posted at once and the install
        // sequence ends without saving a location.
        if(pics==null||pics.size()==0){
            InstallStartEvent finishEvent=new InstallStartEvent
                    (1003);
            EventBus.getDefault().post(finishEvent);
            return;
        }

        Vector<String> set= AlbumHelper.getTopCities(pics);
        if(set==null||set.size()==0){
            InstallStartEvent finishEvent=new InstallStartEvent
                    (1003);
            EventBus.getDefault().post(finishEvent);
            return;
        }

        SharedPreferences preferences=appContext.getSharedPreferences("user_auth",Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        String saveStr="";
        // Joins the cities with commas and no trailing comma: [A, B, C] becomes A,B,C, and a
        // single city is stored alone.
        for(int i=0;i<set.size();i++){
            if(i==set.size()-1)saveStr+=set.get(i);
            else saveStr+=set.get(i)+",";
        }
        editor.putString("location", saveStr);
        editor.commit();

        AutoAlbumRunnable autoAlbumTask=new AutoAlbumRunnable(appContext,
                AutoAlbumRunnable.ACTION_AUTO_ALBUM);
        executor.execute(autoAlbumTask);
        // The scan date is saved once AutoAlbumRunnable is queued, not when it finishes. No 1003
        // is posted on this path.
        saveLastScanDate(new Date().getTime());
    }



    public ExecutorService getExecutor(){
        return executor;
    }

    public RequestQueue createVolleyQueue() {
        // Each call builds and starts a new queue with a disk cache in the volley cache folder and
        // one network thread. Responses are delivered on a one-thread pool instead of the main
        // thread. The queue is started before it is returned, so stopping it is up to the caller.
        File cacheDir = new File(appContext.getCacheDir(), CACHE_DIR_NAME);
        BasicNetwork stack =
                new BasicNetwork(new HurlStack());

        DiskBasedCache diskBasedCache = new DiskBasedCache(cacheDir);

        RequestQueue queue =
                new RequestQueue(diskBasedCache, stack, 1, new
                        ExecutorDelivery(Executors.newFixedThreadPool(1,
                        new NamedThreadFactory())));
        queue.start();

        return queue;
    }

    public FestivalDay getFestivalDay(Date day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added. Keys are plain numbers without zero
        // padding, so the fifth day of the third month reads keys "3" and then "5" under the year.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);

        FestivalDay festival = null;
        try {
            if (festivalJson == null) {
                festivalJson = FestivalService.loadFestivalData(appContext);
            }
            JSONObject oneDayJson =
                    festivalJson.getJSONObject(String.valueOf(year))
                            .getJSONObject(String.valueOf(month))
                            .getJSONObject(String.valueOf(date));
            Gson gson = new Gson();
            Type type =
                    new TypeToken<FestivalDay>() {}.getType();
            festival = gson.fromJson(oneDayJson.toString(), type);
            if (festival == null) return festival;
        } catch (Exception e) {
            return festival;
        }

        // The day is stored as the digits of year, two-digit month and two-digit day, read as one
        // int.
        String day_str = new SimpleDateFormat("yyyyMMdd").format(day);
        festival.setDay(Integer.valueOf(day_str));
        return festival;
    }

    public void shutdownExecutor(){
        // Stops new tasks from being accepted while queued and running ones finish. Any later
        // execute on this pool throws RejectedExecutionException.
        executor.shutdown();
    }

    public void setDateGroups(List<Pair<Long, List<PicInfoDto>>> dateGroups) {
        this.dateGroups = dateGroups;
    }

    public List<Pair<Long, List<PicInfoDto>>> getDateGroups() {
        return dateGroups;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public AlbumDto getCurrentAlbum() {
        return currentAlbum;
    }

    public void setCurrentAlbum(AlbumDto currentAlbum) {
        this.currentAlbum = currentAlbum;
    }

    public long getLastScanTime() {
        return lastScanTime;
    }

    public void setLastScanTime(long lastScanTime) {
        this.lastScanTime = lastScanTime;
    }

    public List<Pair<Long, List<PicInfoDto>>> getGroupedPics() {
        return groupedPics;
    }

    public void setGroupedPics(List<Pair<Long, List<PicInfoDto>>> groupedPics) {
        this.groupedPics = groupedPics;
    }

    public PicInfoDto findPicByPath(String path){
        // Linear search over every group and every photo, comparing paths exactly. It returns the
        // first match, or null if none matches.
        for(int i=0;i<groupedPics.size();i++){
            for(int j=0;j<groupedPics.get(i).second.size();j++){
                if(groupedPics.get(i).second.get(j).getPath().equals(path)){
                    return groupedPics.get(i).second.get(j);
                }
            }
        }
        return null;
    }

    public long getLastIncrementTime() {
        return lastIncrementTime;
    }

    public void setLastIncrementTime(long lastIncrementTime) {
        this.lastIncrementTime = lastIncrementTime;
    }

    public List<Pair<Long, List<PicInfoDto>>> getFilteredGroups() {
        return filteredGroups;
    }


    public void setFilteredGroups(List<Pair<Long, List<PicInfoDto>>> filteredGroups) {
        this.filteredGroups = filteredGroups;
    }

    /**
     * Set and read by screens as a whole map, and the same object is returned, not a copy.
     */
    public HashMap<PicInfoDto, Boolean> getAlbumCheckedMap() {
        return albumCheckedMap;
    }

    public void setAlbumCheckedMap(HashMap<PicInfoDto, Boolean> albumCheckedMap) {
        this.albumCheckedMap=albumCheckedMap;
    }
    public HashMap<PicInfoDto, Boolean> getGroupCheckedMap() {
        return groupCheckedMap;
    }

    public void setGroupCheckedMap(HashMap<PicInfoDto, Boolean> groupCheckedMap) {
        this.groupCheckedMap=groupCheckedMap;
    }

}
