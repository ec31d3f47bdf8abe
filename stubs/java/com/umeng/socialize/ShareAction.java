// Stand-in for Umeng Social 6.x (com.umeng.socialize): a share to a platform; no third-party app exists here, so share() reports success.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private UMImage media;
    private String text;
    private String targetUrl;
    private String title;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    /** Logs what goes to the platform and reports the result on the main thread, as the SDK does when the platform app returns. */
    public void share() {
        // The text is kept but neither logged nor sent, and onError or onCancel never come, while
        // the SDK hands text, title, link and image to the platform and reports failure or
        // cancelling through those calls.
        Log.i("ShareAction", "share to " + platform + ": " + title + " " + (targetUrl == null ? "" : targetUrl)
                + (media == null ? "" : " with an image"));
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onResult(target));
        }
    }
}
