/*
 * Places photos in albums in stages that are driven by network callbacks. The constructor reads
 * the album lists from GalleryCache and creates a Volley queue. run first strips changed photos
 * from every album that holds them, then collects the new photos plus cached photos that have
 * coordinates but no city, and sends them for address lookup in batches of at most 100. Each
 * batch's response or failure goes through applyAddresses, which counts the handled photos. When
 * that count reaches the full list, applyAddresses flushes the photo updates and calls
 * imputeAlbums, which merges photos into existing albums, builds new story and travel albums, and
 * names each new album through AlbumNameService. The naming callbacks add the albums and post an
 * IncreaseScanEvent once every expected album is done.
 */
package com.cyroren.gallery.service.executor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroren.gallery.R;
import com.cyroren.gallery.app.BaseApplication;
import com.cyroren.gallery.event.IncreaseScanEvent;
import com.cyroren.gallery.remote.AlbumNameService;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.album.AlbumHelper;
import com.cyroren.gallery.service.album.StoryAlbumBuilder;
import com.cyroren.gallery.service.album.TravelAlbumBuilder;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.GalleryConstants;
import com.cyroren.gallery.utils.Logger;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class IncreaseImputeRunnable implements Runnable {
    private static final String TAG = "IncreaseImputeRunnable";
    private List<PicInfoDto> newPics;
    /**
     * Holds the new photos plus the photos that need another lookup. applyAddresses compares
     * locatedCount with its size, and imputeAlbums receives this same list and appends to it.
     */
    private List<PicInfoDto> unlocatedPics;
    private List<PicInfoDto> changedPics;
    private List<AlbumDto> storyAlbums;
    private List<AlbumDto> travelAlbums;
    private List<AlbumDto> personAlbums;
    private RequestQueue requestQueue;
    /**
     * Counts the photos handled across all batches so far, whether or not an address was found; it
     * is reset to 0 after imputeAlbums runs.
     */
    private int locatedCount = 0;
    /**
     * Counts the named albums finished for each type; each counter is compared with the size of
     * that type's new album list to decide when to flush the adds.
     */
    private int storyDoneCount = 0;
    private int travelDoneCount = 0;
    /**
     * The sum of new story and travel albums built in imputeAlbums; the naming callbacks post the
     * completion event once their finished counts reach it.
     */
    private int expectedAlbumCount = 0;
    public IncreaseImputeRunnable(List<PicInfoDto> newPics, List<PicInfoDto> changedPics){
        this.newPics = newPics;
        this.changedPics = changedPics;
        // The album lists are read once, when the runnable is built; refreshAlbumMembership and
        // the merge steps work on these lists.
        storyAlbums = GalleryCache.getInstance().getTimeAlbums();
        travelAlbums= GalleryCache.getInstance().getLocationAlbums();
        personAlbums = GalleryCache.getInstance().getPersonAlbums();
        requestQueue = AlbumManager.getInstance().createVolleyQueue();
    }

    @Override
    public void run() {
        // Changed photos are taken out of their albums synchronously, before any address request
        // is queued.
        if(changedPics != null && changedPics.size() > 0){
            refreshAlbumMembership();
        }

        unlocatedPics = new ArrayList<>();
        // newPics must not be null. contains relies on PicInfoDto's equals to skip duplicates.
        for(PicInfoDto pic : newPics){
            if(!unlocatedPics.contains(pic))
                unlocatedPics.add(pic);
        }

        // 找出所有已经在GPS，但没有地址的照片，并记录起来。
        List<PicInfoDto> pics = GalleryCache.getInstance().getValidPics();
        for(PicInfoDto pic : pics){
            // A photo needs lon and lat both more than 1 from zero and an empty city to be resolved
            // again.
            if(Math.abs(pic.getLon()) > 1 && Math.abs(pic.getLat()) > 1 && TextUtils.isEmpty(pic.getCity())){
                // A photo already taken from newPics is not added a second time.
                if(!unlocatedPics.contains(pic))
                    unlocatedPics.add(pic);
            }
        }

        Logger.debug(TAG, "unlocation PhotoSize:" + unlocatedPics.size());
        if(unlocatedPics.size() > 0){
            // With 100 photos or fewer, one request goes out. Larger lists are cut into
            // consecutive subList views, so 250 photos give batches 0–99, 100–199 and 200–249, and
            // toIndex clamps the last batch to the end of the list.
            if(unlocatedPics.size() <= 100) {
                requestAddresses(unlocatedPics);
            }else{
                int start_index = 0;
                while (start_index < unlocatedPics.size()) {
                    int step = 100;
                    int toIndex = start_index + step >= unlocatedPics.size() ? unlocatedPics.size() : start_index + step;
                    List<PicInfoDto> subList = unlocatedPics.subList(start_index, toIndex);
                    requestAddresses(subList);
                    start_index += step;
                }
            }
        }
    }

    /**
     * Removes each changed photo from every story, travel and person album that contains it. The
     * touched albums are collected in a HashSet and processed after the loops.
     */
    private void refreshAlbumMembership(){
        HashSet albumList = new HashSet<>();
        for(PicInfoDto changedPic : changedPics){
            if(storyAlbums != null && storyAlbums.size() > 0) {
                for (AlbumDto album : storyAlbums) {
                    if (album.isPhotoContained(changedPic)) {
                        album.removePic(changedPic);
                        albumList.add(album);
                    }
                }
            }

            if(travelAlbums != null && travelAlbums.size() > 0) {
                for (AlbumDto album : travelAlbums) {
                    if (album.isPhotoContained(changedPic)) {
                        album.removePic(changedPic);
                        albumList.add(album);
                    }
                }
            }

            if(personAlbums != null && personAlbums.size() > 0) {
                for (AlbumDto album : personAlbums) {
                    if (album.isPhotoContained(changedPic)) {
                        album.removePic(changedPic);
                        albumList.add(album);
                    }
                }
            }
        }

        Logger.debug(TAG, "to update or remove album size:" + albumList.size());
        Iterator iter = albumList.iterator();
        while(iter.hasNext()){
            AlbumDto album = (AlbumDto)iter.next();
            Logger.debug(TAG, "album id:" + album.getId() + ", album photo size:" + album.getPics().size());
            if(album.getPics().size() <= 3){ // remove album if it has 3 photos or fewer.
                Bundle bundle = new Bundle();
                bundle.putParcelable("album", album);
                GalleryCache.getInstance().removeAlbum(bundle, album.getType(), "album");
            }else{
                // Albums that survive get their times, city list and photo count recomputed from
                // their remaining photos before the update is queued.
                AlbumHelper.fillAlbumTimes(album);
                album.setAddress(AlbumHelper.joinCityNames(album.getPics()));
                album.setPic_cnt(album.getPics().size());
                Bundle bundle = new Bundle();
                bundle.putParcelable("album", album);
                GalleryCache.getInstance().updateAlbum(bundle, album.getType(), "album", true);
            }
        }
        // Updates and removals are committed once, after all albums have been handled.
        GalleryCache.getInstance().flushAlbumUpdates();
        GalleryCache.getInstance().flushAlbumRemovals();
    }


    private void requestAddresses(final List<PicInfoDto> photos){
        // Each photo is sent as an id, lng and lat object. The server's answer is matched back to
        // photos by that id.
        JSONArray photo_arr = new JSONArray();
        for (PicInfoDto photo : photos) {
            JSONObject jo = new JSONObject();
            jo.put("id", photo.getImage_id());
            jo.put("lng", photo.getLon());
            jo.put("lat", photo.getLat());
            photo_arr.add(jo);
        }

        // Sorts the caller's list, or the subList view of unlocatedPics, in place by newest
        // imageTime first. The JSON has already been built, so the request order is not affected.
        Collections.sort(photos, new Comparator() {
            public int compare(Object o1, Object o2) {
                PicInfoDto pic1 = (PicInfoDto) o1;
                PicInfoDto pic2 = (PicInfoDto) o2;
                return compareByImageTime(pic1, pic2);
            }

            public int compareByImageTime(PicInfoDto pic1, PicInfoDto pic2) {
                return pic1.getImageTime() == pic2.getImageTime() ? 0 : (pic1.getImageTime() > pic2.getImageTime() ? -1 : 1);
            }
        });

        // The body is the text data= followed by the JSON array, and getBody encodes it as UTF-8.
        final String requestBody = "data=" + photo_arr.toJSONString();
        Response.Listener responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // applied stops a batch from being counted twice: if applyAddresses throws after
                // it has been entered, the catch block does not call it again.
                boolean applied = false;
                try{
                    JSONObject jo = JSON.parseObject(response);
                    // A missing code fails to unbox and is caught below, where the batch counts
                    // with every photo marked ifGetLoc 0, as on a network failure.
                    int errCode = jo.getInteger("code");
                    Logger.debug(TAG, "get loaction:" + response);
                    if(errCode == 200){
                        // Results are keyed by the id string from the server, and applyAddresses
                        // looks them up with String.valueOf of each image id.
                        List<PullLocationRunnable.Lation> lations = JSON.parseArray(jo.getString("data"), PullLocationRunnable.Lation.class);
                        HashMap<String, PullLocationRunnable.Lation> latLonMap = new HashMap<>();
                        for(PullLocationRunnable.Lation lation : lations){
                            if(lation != null)
                                latLonMap.put(lation.id, lation);
                        }

                        applied = true;
                        applyAddresses(photos, latLonMap);
                    }else{
                        applied = true;
                        applyAddresses(photos, null);
                    }

                }catch(Exception ex){
                    Logger.logException(TAG, ex);
                    if(!applied)
                        applyAddresses(photos, null);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After Volley gives up, the batch is counted as not located, for the same reason
                // as above.
                try {
                    applyAddresses(photos, null);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                Logger.error(TAG, "Error: " + error.getMessage());
            }
        };

        StringRequest addressRequest = new StringRequest(Request.Method.POST, GalleryConstants.URL_GET_IMAGE_ADDRESS, responseListener, errorListener){

            @Override
            public byte[] getBody() throws AuthFailureError{
                // If encoding fails, the error is logged and a null body is returned.
                byte[] body = null;
                try{
                    Logger.info(TAG, "param=" + requestBody);
                    body = requestBody.getBytes("utf-8");
                }catch(Exception ex){
                    Logger.logException(TAG, ex);
                }
                return body;
            }
        };

        // Sets a 10-second initial timeout and up to 3 retries, using Volley's default backoff
        // multiplier.
        addressRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(addressRequest);
    }

    private void applyAddresses(List<PicInfoDto> pics, HashMap<String, PullLocationRunnable.Lation> lations){
        // Counted before the loop, so a batch adds its full size whatever the outcome.
        locatedCount += pics.size();

        for(PicInfoDto pic : pics){
            // A null map means the lookup failed, so every photo in the batch gets ifGetLoc 0.
            if(lations == null){
                pic.setIfGetLoc(0);
            }else {
                PullLocationRunnable.Lation lation = lations.get(String.valueOf(pic.getImage_id()));
                // ifGetLoc is 1 only when the result has a city, but a result without a city still
                // copies its other fields.
                if(lation != null) {
                    if (!TextUtils.isEmpty(lation.city))
                        pic.setIfGetLoc(1);
                    else
                        pic.setIfGetLoc(0);

                    pic.setCountry(lation.country);
                    pic.setProvince(lation.province);
                    pic.setCity(lation.city);
                    pic.setStreet(lation.street);
                    pic.setPoiType(lation.poi_type);

                    // A non-empty poi_name replaces the street that was just set.
                    if (!TextUtils.isEmpty(lation.poi_name))
                        pic.setStreet(lation.poi_name);

                    pic.setDistrict(lation.district);
                    // With no city in the result, the province fills it in first and then the
                    // district overrides it. For example, province A, district B and an empty city
                    // give the photo city B.
                    if (!TextUtils.isEmpty(lation.province) && TextUtils.isEmpty(lation.city))
                        pic.setCity(lation.province);
                    if (!TextUtils.isEmpty(lation.district) && TextUtils.isEmpty(lation.city))
                        pic.setCity(lation.district);
                }else{
                    pic.setIfGetLoc(0);
                }
            }

            // Each photo is updated on its own; a failure is reported to analytics and the loop
            // moves on.
            try {
                Bundle bundle = new Bundle();
                bundle.putParcelable("photo", pic);
                GalleryCache.getInstance().updatePic(bundle, "photo");
            }catch(Exception ex){
                MobclickAgent.reportError(BaseApplication.getAppContext(), ex);
            }
        }

        // Across several batches this is true once, when the batch that responds last brings the
        // sum to the full size. For example, batches of 100, 100 and 50 trigger it only on the
        // third response, in whatever order they arrive.
        if(locatedCount >= unlocatedPics.size()) {
            GalleryCache.getInstance().flushUpdatedPics();
            imputeAlbums(unlocatedPics);
            locatedCount = 0;
        }
    }

    // 1. photos are merged into existing travel and story albums where they fit.
    // 2. new story and travel albums are created from the photos.
    // 3. the id of the newest photo in the new albums is saved.
    private void imputeAlbums(List<PicInfoDto> imputedPhotos){
        Logger.debug(TAG, "impute photo size:" + imputedPhotos.size());

        List<PicInfoDto> homeCityPhotos = new ArrayList<>();
        List<PicInfoDto> cityPhotos = new ArrayList<>();

        SharedPreferences pref = BaseApplication.getAppContext().getSharedPreferences("user_auth", Context.MODE_PRIVATE);
        String location = pref.getString("location", "");
        long lastPhotoId = pref.getLong("last_photo_id", 0);
        Vector<String> savedLocations = AlbumHelper.loadSavedLocations(BaseApplication.getAppContext());

        // 直接运行
        if(TextUtils.isEmpty(location) && lastPhotoId == 0){
            // When the location is empty and last_photo_id is 0, nothing is imputed;
            // saveLocationAndScan is called only if locatedCount is above 0.
            if(locatedCount > 0)
                AlbumManager.getInstance().saveLocationAndScan();
            return;
        }

        List<PicInfoDto> pics = GalleryCache.getInstance().getValidPics();
        for(PicInfoDto photo : pics){
            // imputedPhotos is the unlocatedPics field itself, so this step grows that list with
            // cached photos that have an id above last_photo_id.
            if(photo.getImage_id() > lastPhotoId && !imputedPhotos.contains(photo)){
                imputedPhotos.add(photo);
            }
        }

        Logger.debug(TAG, "merged impute image size:" + imputedPhotos.size());
        // A photo without a city goes to both lists. Otherwise it is a home photo when its city
        // appears as a substring of the saved location, so location AB with city B counts as home,
        // and any other city goes to the travel list.
        for(PicInfoDto photo : imputedPhotos){
            if (TextUtils.isEmpty(photo.getCity())) {
                homeCityPhotos.add(photo);
                cityPhotos.add(photo);
            } else {
                if (!location.contains(photo.getCity())) {
                    cityPhotos.add(photo);
                } else {
                    homeCityPhotos.add(photo);
                }
            }
        }

        boolean albumUpdated = false;
        // 1. 更新旅行相册
        for(int i = 0; i < cityPhotos.size() ; i++){
            AlbumDto album = TravelAlbumBuilder.mergeIntoTravelAlbum(travelAlbums, cityPhotos.get(i), location);
            // Only an album that comes back with a positive id is treated as merged and updated.
            if(album != null && album.getId() > 0){
                albumUpdated = true;

                // collect_status moves from 1 to 2 once pic_cnt reaches 6.
                if(album.getCollect_status() == 1 && album.getPic_cnt() >= 6)
                    album.setCollect_status(2);

                AlbumHelper.fillAlbumTimes(album);
                album.setAddress(AlbumHelper.joinCityNames(album.getPics()));

                Bundle bundle = new Bundle();
                bundle.putParcelable("album", album);
                GalleryCache.getInstance().updateAlbum(bundle, album.getType(), "album", true);
            }
        }

        // 2. update story albums
        for(int i = 0 ; i < homeCityPhotos.size(); i++){
            AlbumDto storyAlbum = StoryAlbumBuilder.mergeIntoStoryAlbum(storyAlbums, homeCityPhotos.get(i));
            if (storyAlbum != null && storyAlbum.getId() > 0) {
                albumUpdated = true;
                AlbumHelper.fillAlbumTimes(storyAlbum);
                storyAlbum.setAddress(AlbumHelper.joinCityNames(storyAlbum.getPics()));

                Bundle bundle = new Bundle();
                bundle.putParcelable("album", storyAlbum);
                GalleryCache.getInstance().updateAlbum(bundle, storyAlbum.getType(), "album", true);
            }
        }

        // One flush commits all the travel and story updates from the two loops above.
        if(albumUpdated)
            GalleryCache.getInstance().flushAlbumUpdates();

        // 3. create new album
        String[] storyGalleryNames = BaseApplication.getAppContext().getResources().getStringArray(R.array.story_gallery_name);
        // New albums are built from the whole merged list, including the photos that were just
        // merged into existing albums.
        if(imputedPhotos != null && imputedPhotos.size() != 0) {

            // These local lists shadow the fields with the same names; the fields still hold the
            // cached albums.
            List<AlbumDto> storyAlbums = StoryAlbumBuilder.buildStoryAlbums(imputedPhotos, Arrays.asList(storyGalleryNames), savedLocations);
            if(storyAlbums != null && storyAlbums.size() > 0) {
                Logger.debug(TAG, "generate story album size:" + storyAlbums.size());
                createNamedAlbums(storyAlbums, 1003);
            }

            String[] travelGalleryNames = BaseApplication.getAppContext().getResources().getStringArray(R.array.travel_gallery_name);
            List<AlbumDto> travelAlbums = TravelAlbumBuilder.buildTravelAlbums(imputedPhotos, savedLocations, travelGalleryNames);
            if(travelAlbums != null && travelAlbums.size() > 0) {
                createNamedAlbums(travelAlbums, 1002);
            }

            int storyCount = storyAlbums == null ? 0 : storyAlbums.size();
            int travelCount = travelAlbums == null ? 0 : travelAlbums.size();
            // Assigned after both createNamedAlbums calls have sent their name requests; the
            // callbacks compare their finished counts with this value.
            expectedAlbumCount = storyCount + travelCount;

            // lastPhotoId only rises, starting from the stored value. If no new albums were built,
            // the stored value is written back unchanged.
            if(storyCount > 0) {
                for (AlbumDto album : storyAlbums) {
                    for (PicInfoDto photo : album.getPics()) {
                        if (photo.getImage_id() > lastPhotoId)
                            lastPhotoId = photo.getImage_id();
                    }
                }
            }

            if(travelCount > 0) {
                for (AlbumDto album : travelAlbums) {
                    for (PicInfoDto photo : album.getPics()) {
                        if (photo.getImage_id() > lastPhotoId)
                            lastPhotoId = photo.getImage_id();
                    }
                }
            }

            SharedPreferences.Editor edit = pref.edit();
            edit.putLong("last_photo_id", lastPhotoId);
            edit.commit();
        }
    }

    // albumType is 1002 for travel albums and 1003 for story albums.
    private void createNamedAlbums(final List<AlbumDto> albums, final int albumType){
        // One name request is made per album, and each callback captures its own album together
        // with the shared list.
        for( final AlbumDto album : albums){
            Logger.debug(TAG, "new generate album photo size:" + album.getPics().size());
            List<AlbumNameService.PoiInfo> poiList = new ArrayList<>();
            for(PicInfoDto photo : album.getPics()){
                AlbumNameService.PoiInfo po = new AlbumNameService.PoiInfo();
                // A photo without a city sends only its date; city, POI name and type are filled
                // in only when a city is set.
                if(!TextUtils.isEmpty(photo.getCity())) {
                    po.city = photo.getCity();
                    po.poiName = photo.getStreet();
                    po.poiType = photo.getPoiType();
                }
                // imageTime is in milliseconds and is sent in seconds, so 12500 becomes 12.
                po.date = photo.getImageTime() / 1000;
                poiList.add(po);
            }

            AlbumNameService.requestAlbumName(2, poiList, BaseApplication.getAppContext(), new AlbumNameService.AlbumNameCallback(){
                @Override
                public void onAlbumNameResult(String albumName) {
                    Logger.debug(TAG, "get album name:" + albumName);
                    // An empty name keeps the builder's name, and the album is added in either
                    // case.
                    if(!TextUtils.isEmpty(albumName))
                        album.setName(albumName);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("album", album);
                    GalleryCache.getInstance().addAlbum(bundle, album.getType(), "album");

                    // The counters are kept per type and are not reset. flushAlbumAdds runs when
                    // this type's count reaches the size of its list.
                    if(albumType == 1002) {
                        travelDoneCount += 1;
                        if (travelDoneCount >= albums.size())
                            GalleryCache.getInstance().flushAlbumAdds();
                    }else if(albumType == 1003){
                        storyDoneCount += 1;
                        if (storyDoneCount >= albums.size())
                            GalleryCache.getInstance().flushAlbumAdds();
                    }

                    // Posts completion code 1005 once the total number of finished albums reaches
                    // expectedAlbumCount.
                    if(travelDoneCount + storyDoneCount >= expectedAlbumCount){
                        IncreaseScanEvent increaseScanEvent = new IncreaseScanEvent(1005);
                        EventBus.getDefault().post(increaseScanEvent);
                    }
                }
            });
        }
    }
}
