// Stand-in for Alibaba feedback 2.x (com.alibaba.sdk.android.feedback): no feedback service here; nothing is ever unread.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.feedback.util.IWxCallback;

public class FeedbackAPI {

    public static void initAnnoy(Application application, String appKey) {
    }

    /** Answers an unread count of 0 through the callback, on the main thread. */
    public static void getFeedbackUnreadCount(Context context, String userNick, final IWxCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(0));
        }
    }

    /** The feedback screen belongs to the service; nothing opens. */
    public static void openFeedbackActivity(Context context) {
    }
}
