/*
 * Looks up addresses for all valid cached photos in batches and stores the results on each photo.
 * The constructor copies GalleryCache's valid pictures into a bounded queue, and run drains it at
 * most 100 at a time. Each batch is posted as a form body to the image-address URL through Volley.
 * Every batch, whether answered, rejected or failed, ends in applyLocations. That copies address
 * fields onto matching photos, or marks them as having none, and pushes each photo back to
 * GalleryCache. It also raises a progress value from 0.3 posted on EventBus, and posts
 * InstallStartEvent(1002) once all copied photos are handled.
 */
package com.cyroren.gallery.service.executor;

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
import com.cyroren.gallery.event.InstallStartEvent;
import com.cyroren.gallery.event.event_activity_guide_get_progress_size;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.GalleryConstants;
import com.cyroren.gallery.utils.GalleryUtils;
import com.cyroren.gallery.utils.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class PullLocationRunnable extends Observable implements Runnable {

    private static final String TAG = "PullLocationRunnable";

    /**
     * Limits photos per request and also sets how the 0.7 of progress is split across batches.
     */
    private static final int MAX_BATCH_SIZE = 100;

    @Override
    public void run() {
        startTime = System.currentTimeMillis();
        calendar.setTime(new Date());

        // Spreads 0.7 evenly over the expected batch count taken from the last scan size: 250
        // gives ceil(2.5) = 3 batches and a step of about 0.2333, while 100 or fewer gives one
        // step of 0.7.
        if (MAX_BATCH_SIZE >= AlbumManager.getInstance().getLastScanSize()) {
            progressStep = 0.7f;
        } else {
            progressStep = 0.7f / ((int) Math.ceil(AlbumManager.getInstance().getLastScanSize() * 1.0f / MAX_BATCH_SIZE) * 1.0f);
        }

        // The queue is null when there were no valid photos, so run then does nothing and no
        // finished event is posted.
        while (queue != null && queue.size() != 0) {
            List<PicInfoDto> temp;
            if (queue.size() <= MAX_BATCH_SIZE) {
                temp = new ArrayList<>();
                queue.drainTo(temp);
            } else {
                temp = new ArrayList<>();
                queue.drainTo(temp, MAX_BATCH_SIZE);
            }

            if (temp.size() == 0) {
                break;
            }
            // Only enqueues the request; the response arrives later, so run can return before any
            // applyLocations call.
            requestLocations(temp);
        }
    }

    private int lastIndex = -1;

    private void requestLocations(final List<PicInfoDto> infos) {
        final long st = System.currentTimeMillis();
        // One JSON object per photo with its id, lng and lat, built before the sort below, so the
        // request keeps queue order.
        JSONArray arr = new JSONArray();
        for (PicInfoDto dto : infos) {
            JSONObject obj = new JSONObject();
            obj.put("id", dto.getImage_id());
            obj.put("lng", dto.getLon());
            obj.put("lat", dto.getLat());
            arr.add(obj);
        }
        // Sorts the batch newest first, which sets the order in which applyLocations updates the
        // photos.
        Collections.sort(infos, new Comparator<PicInfoDto>() {
            @Override
            public int compare(PicInfoDto o1, PicInfoDto o2) {
                return compareImageTime(o1, o2);
            }

            public int compareImageTime(PicInfoDto o1, PicInfoDto o2) {
                if (o1.getImageTime() == o2.getImageTime()) {
                    return 0;
                }
                return (o1.getImageTime() > o2.getImageTime()) ? -1 : 1;
            }
        });

        // The body is "data=" followed by the JSON array text, sent as UTF-8 by getBody.
        final String jsonReq = "data=" + arr.toJSONString();
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Set before applyLocations runs, so if applying throws, the catch block does not
                // apply the same batch a second time.
                boolean applied = false;
                try {
                    JSONObject resp = JSON.parseObject(s);
                    GalleryUtils.logCost("getLocationBat net ",st);

                    // Code 200 maps the results by numeric id. Any other code, or an id that
                    // Integer.valueOf cannot parse before applied is set, leaves every photo in
                    // the batch without a location.
                    if (resp.getInteger("code").intValue() == 200) {
                        HashMap<Integer, Lation> map = new HashMap<>();
                        List<Lation> temps = JSON.parseArray(resp.getString("data"), Lation.class);
                        for (Lation lc : temps) {
                            if (lc != null) {
                                map.put(Integer.valueOf(lc.id), lc);
                            }
                        }

                        // 应用位置信息
                        applied = true;
                        applyLocations(infos, map);
                    } else {
                        applied = true;
                        applyLocations(infos, null);
                    }
                } catch (Exception e) {
                    Logger.logException(TAG, e);
                    // 回复无法解析时按无位置信息处理
                    if (!applied) {
                        applyLocations(infos, null);
                    }
                }
            }
        };
        // Network errors and exhausted retries are handled the same way as a reply with no
        // locations.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // 出错时按无位置信息处理
                applyLocations(infos, null);
                Logger.error(TAG, "Error: " + volleyError.getMessage());
            }
        };
        StringRequest request = new StringRequest(Request.Method.POST,
                GalleryConstants.URL_GET_IMAGE_ADDRESS, listener,
                errorListener) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    body = jsonReq.getBytes("utf-8");
                } catch (Exception e) {
                    Logger.logException(TAG, e);
                }
                return body;
            }
        };
        // 10-second timeout with 3 retries and Volley's default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }


    // 进度
    private AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Counts photos handled across all batches and is compared with photos.size() to detect the
     * end.
     */
    private int processedCount = 0;

    private void applyLocations(final List<PicInfoDto> fs,
                                final HashMap<Integer, Lation> map) {
        // Progress is posted only while it is at most 1; the int cast truncates, e.g. 0.5333 posts
        // 53.
        progress += progressStep;
        if (progress <= 1) {
            EventBus.getDefault().post(new event_activity_guide_get_progress_size((int) (progress * 100)));
        }

        processedCount += fs.size();
        for (PicInfoDto f : fs) {
            if (map == null) {
                f.setIfGetLoc(0);
            } else {
                // The long image id is cast to int to match the Integer keys built from the reply.
                Lation lc = map.get((int) f.getImage_id());
                // A match counts only when it has a city or a province; otherwise the photo is
                // marked as having no location.
                if (lc != null && (!TextUtils.isEmpty(lc.city) || !TextUtils.isEmpty(lc.province))) {
                    f.setIfGetLoc(1);
                    f.setCountry(lc.country);
                    f.setProvince(lc.province);
                    f.setCity(lc.city);
                    f.setStreet(lc.street);
                    f.setPoiType(lc.poi_type);
                    // A non-empty poi_name replaces the street just set.
                    if(!TextUtils.isEmpty(lc.poi_name)){
                        f.setStreet(lc.poi_name);
                    }
                    f.setDistrict(lc.district);
                    // When the city is empty, the province is used, then the district check runs
                    // on the same empty city. So with province "P", district "D" and no city, the
                    // photo ends with city "D".
                    if (!TextUtils.isEmpty(lc.province) && TextUtils.isEmpty(lc.city)) {
                        f.setCity(lc.province);
                    }
                    if (!TextUtils.isEmpty(lc.district) && TextUtils.isEmpty(lc.city)) {
                        f.setCity(lc.district);
                    }
                } else {
                    f.setIfGetLoc(0);
                }
            }

            Bundle data = new Bundle();
            data.putParcelable("photo", f);
            GalleryCache.getInstance().updatePic(data, "photo");
        }

        // The atomic flag keeps the finished event to a single post even if more batches arrive
        // afterwards.
        if (processedCount >= photos.size() && finished.get() == false) {

            Logger.debug("install", "send location finished msg to manager");
            finished.set(true);
            EventBus.getDefault().post(new InstallStartEvent(1002));
        }
    }

    private BlockingQueue<PicInfoDto> queue;

    private RequestQueue requestQueue;

    private List<PicInfoDto> photos;
    private long startTime = 0;

    public PullLocationRunnable() {
        requestQueue = AlbumManager.getInstance().createVolleyQueue();
        photos = GalleryCache.getInstance().getValidPics();

        if(photos != null && photos.size() > 0){
            queue = new ArrayBlockingQueue<PicInfoDto>(photos.size());
            queue.addAll(photos);
        }
    }

    private Calendar calendar = Calendar.getInstance();

    private float progressStep = 0f;

    private float progress = 0.3f;


    /**
     * Filled by name from the reply's data array; id must parse as an int to be used as a map key.
     */
    public static class Lation {
        public String id = "";
        public String coordinate = "";
        public String longitude = "";
        public String latitude = "";
        public String country = "";
        public String province = "";
        public String city = "";
        public String district = "";
        public String street = "";
        public String poi_name = "";
        public String poi_type = "";
    }

    private int currentIndex = -1;


}
