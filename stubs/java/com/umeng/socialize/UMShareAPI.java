// Stand-in for Umeng Social 6.x (com.umeng.socialize): sign-in without a third-party app; each platform gives an id kept for the install.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_DELETE = 1;
    private static UMShareAPI sInstance;

    private final Context appContext;
    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        appContext = context;
        prefs = context.getSharedPreferences("umeng_socialize_standin", Context.MODE_PRIVATE);
    }

    public static synchronized UMShareAPI get(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.appContext != app) {
            sInstance = new UMShareAPI(app);
        }
        return sInstance;
    }

    /** Authorises the platform and answers with its user id ("uid", "openid") and a fresh "access_token". */
    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        // Here the activity is unused and the user is never asked, while with the SDK the platform
        // signs the user in and onError or onCancel can come instead.
        String uid = prefs.getString(platform.name() + ".uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
        }
        final Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("openid", uid);
        data.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        prefs.edit().putString(platform.name() + ".uid", uid).putBoolean(platform.name() + ".auth", true).apply();
        if (listener != null) {
            mainHandler.post(() -> listener.onComplete(platform, ACTION_AUTHORIZE, data));
        }
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return platform != null && prefs.getBoolean(platform.name() + ".auth", false);
    }

    /** Forgets the authorisation (the platform's user id stays the same for this install). */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (platform != null) {
            prefs.edit().remove(platform.name() + ".auth").apply();
        }
        if (listener != null) {
            mainHandler.post(() -> listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>()));
        }
    }

    /** No platform app hands results back here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
