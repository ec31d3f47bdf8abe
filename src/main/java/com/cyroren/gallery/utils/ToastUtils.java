/*
 * Shows short toasts by posting messages to a Handler made in init, so init must run before
 * showToast, which otherwise only logs an error through Logger; showCustomToast needs no init and
 * builds a centered toast from its own layout on the calling thread.
 */
package com.cyroren.gallery.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroren.gallery.R;

public class ToastUtils {
	
	private static final String TAG = "ToastUtils";
	private static boolean enabled = true;
	private static Context appContext = null;

	private static final int MSG_SHOW_TOAST = 1;
	private static final int MSG_OTHER = 2;
	
	private static Handler handler;
	
	public static void init(Context context) {
        appContext = context;
        // new Handler() binds to the Looper of the thread that calls init, so init must run on a
        // thread with a Looper, and toasts from showToast appear on that thread whichever thread
        // posted them.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                String desc = (String)msg.obj;
                
                // The enabled flag starts true and is checked only when a message is handled;
                // MSG_OTHER is accepted and does nothing.
                if (enabled) {
                    switch (msg.what) {
                    case MSG_SHOW_TOAST:
                        Toast.makeText(appContext, desc, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_OTHER:
                        break;
                    }
                }
            }
        };
    }
	
	public static void showToast(String message, boolean showHotfxRst) {
		if (handler == null) {
			Logger.error(TAG, "not init()");
			
		} else {
			handler.obtainMessage(MSG_SHOW_TOAST, message).sendToTarget();
		}
	}
	
	public static void showCustomToast(Context context,String message){
		RelativeLayout viewToast = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.toast_style_one, null,false);
		((TextView)viewToast.findViewById(R.id.tv_toast)).setText(message);
		//* 创建toast
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(viewToast);
		toast.show();
	}
}
