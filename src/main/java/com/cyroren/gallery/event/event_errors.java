/*
 * Bundles a Context, a numeric code and a message in public fields. showToast passes only the
 * stored context and message to ToastUtils.showCustomToast, so the context must still be usable
 * when the toast is shown.
 */
package com.cyroren.gallery.event;

import android.content.Context;

import com.cyroren.gallery.utils.ToastUtils;

public class event_errors {
    public final static int TYPE_TOAST = 1001;
    
    public Context context;
    public int code = 0;
    public String message = "";
    
    public event_errors(Context context, int code, String message) {
        this.context = context;
        this.code = code;
        this.message = message;
    }
    
    public void showToast() {
        ToastUtils.showCustomToast(context, message);
    }
}
