// Stand-in for Alibaba feedback 2.x (com.alibaba.sdk.android.feedback): callback of the feedback calls.
package com.alibaba.sdk.android.feedback.util;

public interface IWxCallback {
    void onSuccess(Object... result);

    void onError(int code, String info);

    void onProgress(int progress);
}
