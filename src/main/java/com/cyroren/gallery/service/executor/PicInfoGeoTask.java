/*
 * run filters the list, splits the unlocated photos into consecutive slices, and for each slice
 * calls requestAddresses, then applyAddresses, then PicDbWriter for the photos that got a city. A
 * Volley queue is created per run and stopped after the last slice. Each request is awaited
 * through a RequestFuture, so run blocks its thread until every batch has answered or failed.
 */
package com.cyroren.gallery.service.executor;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.db.PicDbWriter;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.GalleryConstants;
import com.cyroren.gallery.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Resolves addresses for stored photos that have coordinates (lon and lat more than 1 from
 * zero) but no city, in batches of at most 100 sent to the same coordinate service as
 * PullLocationRunnable, and writes the located photos back to the database. Batches run one
 * after another on the calling thread; a failed batch leaves its photos as they were.
 */
public class PicInfoGeoTask implements Runnable {
    private static final String TAG = "PicInfoGeoTask";
    private static final int MAX_BATCH_SIZE = 100;

    /**
     * The caller's list: matched photos are changed in place, so the caller sees their new address
     * fields even before the database write.
     */
    private List<PicInfoDto> pics;

    public PicInfoGeoTask(List<PicInfoDto> pics) {
        this.pics = pics;
    }

    @Override
    public void run() {
        if (pics == null) return;
        List<PicInfoDto> unlocated = new ArrayList<>();
        for (PicInfoDto pic : pics) {
            // Photos that already have a city are skipped, so they are never sent again.
            if (Math.abs(pic.getLon()) > 1 && Math.abs(pic.getLat()) > 1 && TextUtils.isEmpty(pic.getCity())) {
                unlocated.add(pic);
            }
        }
        // Returns before creating a queue when there is nothing to send.
        if (unlocated.size() == 0) return;

        RequestQueue requestQueue = AlbumManager.getInstance().createVolleyQueue();
        for (int start = 0; start < unlocated.size(); start += MAX_BATCH_SIZE) {
            // subList is a view of unlocated, not a copy. For example, 250 photos give the slices
            // 0–99, 100–199 and 200–249.
            List<PicInfoDto> batch = unlocated.subList(start, Math.min(start + MAX_BATCH_SIZE, unlocated.size()));
            try {
                List<PicInfoDto> located = applyAddresses(batch, requestAddresses(requestQueue, batch));
                if (located.size() > 0) {
                    PicDbWriter.updatePics(located);
                }
            } catch (Exception ex) {
                // A failed batch is logged and the loop moves on to the next one, so one network
                // error does not stop the rest.
                Logger.logException(TAG, ex);
            }
        }
        // Reached after every batch, because batch failures are caught inside the loop; stopping
        // ends the queue's worker threads.
        requestQueue.stop();
    }

    /**
     * Sends one batch as data=[{"id","lng","lat"}] and waits for the answer; the map is keyed by
     * image id. A code other than 200 gives an empty map.
     */
    private HashMap<String, PullLocationRunnable.Lation> requestAddresses(RequestQueue requestQueue,
                                                                         List<PicInfoDto> batch) throws Exception {
        JSONArray arr = new JSONArray();
        for (PicInfoDto pic : batch) {
            JSONObject obj = new JSONObject();
            // The image_id is sent as id; the answer echoes it, and applyAddresses matches results
            // by String.valueOf(image_id).
            obj.put("id", pic.getImage_id());
            obj.put("lng", pic.getLon());
            obj.put("lat", pic.getLat());
            arr.add(obj);
        }
        // The body is the literal text data= followed by the JSON array.
        final String body = "data=" + arr.toJSONString();
        RequestFuture<String> future = RequestFuture.newFuture();
        // The future serves as both the success and the error listener, so get() either returns
        // the body or throws with the Volley error.
        StringRequest request = new StringRequest(Request.Method.POST,
                GalleryConstants.URL_GET_IMAGE_ADDRESS, future, future) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return body.getBytes("utf-8");
                } catch (Exception e) {
                    Logger.logException(TAG, e);
                    return null;
                }
            }
        };
        // Each attempt waits 10 seconds, with up to 3 retries using the default backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
        // Blocks until a response arrives or the retries run out; a failure propagates as an
        // exception to run's catch.
        String response = future.get();

        HashMap<String, PullLocationRunnable.Lation> lations = new HashMap<>();
        JSONObject resp = JSON.parseObject(response);
        // getIntValue gives 0 when code is missing, so a missing code also leads to an empty map.
        if (resp.getIntValue("code") == 200) {
            for (PullLocationRunnable.Lation lation : JSON.parseArray(resp.getString("data"), PullLocationRunnable.Lation.class)) {
                // Null entries are skipped; if two entries share an id, the later one is kept.
                if (lation != null) lations.put(lation.id, lation);
            }
        }
        return lations;
    }

    /**
     * Copies the address fields the same way PullLocationRunnable does (a POI name replaces the
     * street; a missing city falls back to province, then district) and returns the photos that
     * got a city.
     */
    private List<PicInfoDto> applyAddresses(List<PicInfoDto> batch, HashMap<String, PullLocationRunnable.Lation> lations) {
        List<PicInfoDto> located = new ArrayList<>();
        for (PicInfoDto pic : batch) {
            PullLocationRunnable.Lation lc = lations.get(String.valueOf(pic.getImage_id()));
            // An answer with neither a city nor a province counts as no result. The photo keeps
            // its empty city and will be selected again on a later run.
            if (lc == null || (TextUtils.isEmpty(lc.city) && TextUtils.isEmpty(lc.province))) {
                continue;
            }
            pic.setIfGetLoc(1);
            pic.setCountry(lc.country);
            pic.setProvince(lc.province);
            pic.setCity(lc.city);
            pic.setStreet(TextUtils.isEmpty(lc.poi_name) ? lc.street : lc.poi_name);
            pic.setPoiType(lc.poi_type);
            pic.setDistrict(lc.district);
            // Both fallbacks test lc.city, so district overrides province. For example, city "",
            // province "P" and district "D" end with city "D".
            if (!TextUtils.isEmpty(lc.province) && TextUtils.isEmpty(lc.city)) {
                pic.setCity(lc.province);
            }
            if (!TextUtils.isEmpty(lc.district) && TextUtils.isEmpty(lc.city)) {
                pic.setCity(lc.district);
            }
            // Only photos that received an address are returned, so PicDbWriter never rewrites
            // photos the service could not place.
            located.add(pic);
        }
        return located;
    }
}
