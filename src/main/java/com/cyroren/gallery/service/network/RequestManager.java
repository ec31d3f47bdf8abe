/*
 * Holds one Volley RequestQueue for the app behind a lazily created singleton. getInstance stores
 * the given context, and the queue is built from it on first use; later contexts are stored but do
 * not rebuild an existing queue. Requests are tagged so a group can be cancelled together through
 * cancelAll.
 */
package com.cyroren.gallery.service.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cyroren.gallery.utils.Logger;

public class RequestManager {
    private static RequestManager instance;
    private static Context appContext;
    private static RequestQueue requestQueue;
    static String TAG = "VolleyActions";

    private RequestManager() {
        Logger.info(TAG, "VolleyActions...init()");
        getRequestQueue();
    }

    public static RequestManager getInstance(Context context) {
        // Overwrites the shared context on every call, though only the first queue creation uses
        // it.
        appContext = context;
        ensureInstance();
        return instance;
    }

    public static void ensureInstance() {
        if (instance == null)
            instance = new RequestManager();
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley
                    .newRequestQueue(appContext);
        }

        return requestQueue;
    }

    /**
     * A null or empty tag falls back to TAG, so untagged requests can all be cancelled with
     * cancelAll(TAG).
     */
    public <T> void addRequest(Request<T> request, String tag) {
        // 如果tag为空，默认使用TAG，后续可通过cancelAll(TAG)取消
        request.setTag((tag != null && !TextUtils.isEmpty(tag)) ? tag : TAG);
        this.getRequestQueue().add(request);
    }

    public <T> void addRequest(Request<T> request) {
        request.setTag(TAG);
        this.getRequestQueue().add(request);
    }

    /**
     * Does nothing if the queue was never created.
     */
    public void cancelAll(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

}
