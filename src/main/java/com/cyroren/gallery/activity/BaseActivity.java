/*
 * Gives activities a shared base for three jobs: switching full screen, logging in and out through
 * the Umeng social API, and showing share dialogs for photos, puzzles, videos and links. A share
 * starts when showShareDialog or showVideoShareDialog stores shareType and picInfo and resets
 * shareTarget. A click listener then records the chosen platform in shareTarget and calls
 * shareFromDialog or shareFromVideoDialog. Those either decode the photo on a worker thread and
 * post a ShareAction to EventBus, or open a waiting or progress dialog. Callers then drive that
 * dialog through updateProgressText and setShareToText, and shareWithThumbnail finishes the share.
 * Login runs from loginWith through OAuth to loginToServer, which saves the result and calls
 * loginCallback. logout clears the user_auth preferences and notifies the static listener list.
 */
package com.cyroren.gallery.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dd.CircularProgressButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyroren.gallery.R;
import com.cyroren.gallery.app.BaseApplication;
import com.cyroren.gallery.event.event_errors;
import com.cyroren.gallery.event.event_thumbs;
import com.cyroren.gallery.model.LoginInfoModel;
import com.cyroren.gallery.remote.ShareHelper;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.BitmapUtils;
import com.cyroren.gallery.utils.DialogUtils;
import com.cyroren.gallery.utils.GalleryConstants;
import com.cyroren.gallery.utils.LoginUtils;
import com.cyroren.gallery.utils.Logger;
import com.cyroren.gallery.utils.ToastUtils;
import com.cyroren.gallery.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    /**
     * Umeng share handle, fetched in onCreate and fetched again before login and logout.
     * onActivityResult forwards to it without a null check, so it relies on onCreate having run
     * first.
     */
    private UMShareAPI shareApi;
    protected static final int MAX_SIZE = 128;

    /**
     * Tint helper for the system bars. The full-screen methods switch its tint only when it is
     * non-null, and isFullScreenMode reads its state.
     */
    private com.systembar.tint.BarTintHelper viewerHelper;

    private Dialog shareDialog;
    private Dialog progressDialog; // used for video
    private CustomDialog waitingDialog; // used for others

    /**
     * Set by both share-dialog methods. shareFromDialog and shareFromVideoDialog read it to choose
     * between a background image share, a waiting dialog and a progress dialog.
     */
    private ShareType shareType;
    /**
     * These four views point into whichever waiting or progress dialog was built last. Each
     * showWaitingDialog or showWaitingVideoDialog call replaces them, so updateProgressText and
     * setShareToText reach only the newest dialog.
     */
    private TextView progressText;
    private TextView shareToText;
    private ImageView progressIndicator;
    private RelativeLayout cancelArea;
    public CircularProgressButton progressButton;
    /**
     * Holds the chosen platform as a SHARE_MEDIA ordinal, or SHARE_LINK_ID for the link button,
     * with -1 meaning nothing chosen yet. doShareImage, showWaitingDialog, shareWithThumbnail and
     * getSharePlatformCode all branch on this value, so it must be set before they run.
     */
    public int shareTarget = -1;
    private ShareStartListener shareStartListener;
    private CancelListener cancelListener;
    private LoginCallback loginCallback;
    /**
     * Picture passed to the last share dialog. doShareImage decodes its path, so it must be set
     * before a PHOTO share starts.
     */
    private PicInfoDto picInfo;
    private Dialog loginDialog;
    /**
     * Static, so one list is shared by every instance of this class and lives as long as the
     * process. This class only adds to it, in addLogoutListener, and reads it in logout.
     */
    private static List<LogoutListener> logoutListeners = new ArrayList<LogoutListener>();
    public static final String TAG = "BaseActivity";

    /**
     * Server-side share id, set from outside through setShareId, with -1 meaning none. When a
     * share is cancelled and an id is set, the id goes to the server and cancelShareRequest then
     * resets it to -1.
     */
    private int shareId = -1;
    /**
     * Marker stored in shareTarget for the link button. showWaitingDialog and getSharePlatformCode
     * test for it before the platform ordinals.
     */
    private static final int SHARE_LINK_ID = 10001;
    /**
     * Set by the click listeners and read elsewhere. Opening a share dialog resets
     * isShareCancelled, together with shareTarget.
     */
    public boolean isShareCancelled = false;
    /**
     * Set to true by a btn_save click just before the share step runs; nothing in this class sets
     * it back to false.
     */
    public boolean isSaveRequested = false;

    public void setShareId(int shareId) {this.shareId = shareId;}

    public interface CancelListener {
        void onCancel();
    }

    public interface ShareStartListener {
        void onShareStart();
    }

    public interface LoginCallback {
        void onLoginSuccess(LoginInfoModel info);
    }

    public interface LogoutListener {
        void onLogout();
    }

    public enum ShareType {
        PHOTO, PUZZLE, VIDEO
    }

    public static enum LoginResult {
        SUCCESS, WAITING, ERROR, CANCEL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init share
        shareApi = UMShareAPI.get(this);
        // Caches the window's decor view so enterFullScreen and exitFullScreen can change its
        // system UI flags; both skip that step while it is null.
        initDecorView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rejects ids of 0 or below before the resource lookup; for example an id of 0 throws
     * IllegalArgumentException.
     */
    protected int getColorById(int id) {
        if (id <= 0) {
            throw new IllegalArgumentException("resource id can not be less 0");
        }
        return getResources().getColor(id);
    }

    ///////////////////////////////////////////

    private View decorView;
    private boolean isFullScreen;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initDecorView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        decorView = this.getWindow().getDecorView();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void enterFullScreen() {
        isFullScreen = true;
        // Hides the status bar at the window level, then asks the decor view for immersive mode
        // with content laid out behind the hidden navigation and status bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (decorView != null) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // Tint is switched off here and switched back on in exitFullScreen.
        if (viewerHelper != null) {
            viewerHelper.setTintEnabled(false);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void exitFullScreen() {
        isFullScreen = false;
        // Clears the window flag and keeps the three LAYOUT flags but drops IMMERSIVE and
        // FULLSCREEN, so the bars can show again while content keeps the same full-window layout.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (decorView != null) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (viewerHelper != null) {
            viewerHelper.setTintEnabled(true);
        }
    }

    /**
     * Reports the tint helper's enabled state, not the isFullScreen field, and returns false
     * whenever viewerHelper is null.
     */
    public boolean isFullScreenMode() {
        return viewerHelper == null ? false : viewerHelper.getState().isEnabled();
    }


    /////////////////////////////////////////////////
    /// Social Method
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hands every result to the share API as well, so the Umeng login and share flows that
        // opened another app can deliver their callbacks.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Appends without a duplicate check, so adding the same listener twice makes logout call it
     * twice.
     */
    public void addLogoutListener(LogoutListener listener) {
        logoutListeners.add(listener);
    }

    /**
     * Shows a waiting dialog, then starts OAuth for the given platform. The listener below turns
     * every outcome into a loginToServer call, except completions with a non-zero action.
     */
    protected void loginWith(SHARE_MEDIA platform) {
        DialogUtils.showWaitingDialog(BaseActivity.this);
        UMAuthListener authListener = new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Only action 0 is handled; any other action value sends nothing to the server.
                if (action == 0) {
                    // The platforms return the user id under different keys: WEIXIN and QQ use
                    // openid, while SINA uses uid. For any other platform the id and token keep
                    // their initial values and third_type stays -1.
                    String openid = "";
                    String accessToken = "";
                    int third_type = -1;
                    if (platform == SHARE_MEDIA.WEIXIN) {
                        openid = data.get("openid");
                        accessToken = data.get("access_token");
                        third_type = 103;
                    } else if (platform == SHARE_MEDIA.SINA) {
                        openid = data.get("uid");
                        accessToken = data.get("access_token");
                        third_type = 102;
                    } else if (platform == SHARE_MEDIA.QQ) {
                        openid = data.get("openid");
                        accessToken = data.get("access_token");
                        third_type = 101;
                    }
                    // This toast appears as soon as OAuth completes, before the server has
                    // answered loginToServer.
                    ToastUtils.showCustomToast(BaseActivity.this, "登录成功");
                    // login with this info
                    loginToServer(LoginResult.SUCCESS, third_type, accessToken, openid);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // Error and cancel still go through loginToServer with type -1 and null values.
                // Its error handler stays silent for them because the toast is posted here.
                loginToServer(LoginResult.ERROR, -1, null, null);
                EventBus.getDefault().post(new event_errors(BaseActivity.this, event_errors.TYPE_TOAST, "登录失败"));

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int i) {
                loginToServer(LoginResult.CANCEL, -1, null, null);
                EventBus.getDefault().post(new event_errors(BaseActivity.this, event_errors.TYPE_TOAST, "登录取消"));
            }
        };

        shareApi = UMShareAPI.get(this);
        shareApi.doOauthVerify(this, platform, authListener);
    }

    /**
     * loginDialog is created on the first call only; later calls reuse it and show it again if it
     * is hidden.
     */
    public void showLoginDialog() {
        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.dialog_login_layout, null);
        // The login_wb view is the one that gets the click listener through this variable. All
        // four buttons share sharePhotoClickListener, whose login cases start OAuth or close this
        // dialog.
        ImageView qq = (ImageView) dialogView.findViewById(R.id.login_wb);
        dialogView.findViewById(R.id.login_wx).setOnClickListener(sharePhotoClickListener);
        dialogView.findViewById(R.id.login_qq).setOnClickListener(sharePhotoClickListener);
        qq.setOnClickListener(sharePhotoClickListener);
        dialogView.findViewById(R.id.login_close).setOnClickListener(sharePhotoClickListener);

        if (loginDialog == null) {
            loginDialog = dialogBuilder.createWithView(dialogView);
        }
        if (!loginDialog.isShowing()) {
            loginDialog.show();
        }
    }

    // 退出登陆
    protected void logout() {
        shareApi = UMShareAPI.get(this);

        // delete auth_info
        SharedPreferences prefs = getSharedPreferences("user_auth", MODE_PRIVATE);
        // auth_type decides whose OAuth grant is deleted. The match ignores case, and an
        // unrecognised or missing value leaves platform null.
        String authType = prefs.getString("auth_type", "");
        SHARE_MEDIA platform = null;
        if (authType.equalsIgnoreCase("qq")) {
            // qq logout
            platform = SHARE_MEDIA.QQ;
        } else if (authType.equalsIgnoreCase("weibo")) {
            // weibo logout
            platform = SHARE_MEDIA.SINA;
        } else if (authType.equalsIgnoreCase("wechat")) {
            // weixin logout
            platform = SHARE_MEDIA.WEIXIN;
        }

        // The listener argument is null, so the outcome of the delete is not observed.
        shareApi.deleteOauth(BaseActivity.this, platform, null);
        // clear shared preferences
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously, so the listeners notified below already see the cleared
        // user_auth values.
        editor.remove("xkauth");
        editor.remove("auth_type");
        editor.remove("head_url");
        editor.remove("user_id");
        editor.remove("user_name");
        editor.commit();

        // trigger logout listeners
        for (LogoutListener listener : logoutListeners) {
            // Null entries in the list are skipped.
            if (listener != null) {
                listener.onLogout();
            }
        }
    }

    public void loadHeadImage() {
        SharedPreferences preferences = this.getSharedPreferences("user_auth",
                MODE_PRIVATE);
        // Falls back to an empty string when nothing is stored. onHeadUrlLoaded does nothing in
        // this class, so only an override reacts.
        String head_url = preferences.getString("head_url", "");
        onHeadUrlLoaded(head_url);
    }

    /**
     * Also called on OAuth error and cancel, with -1 and null token and id. Only a response whose
     * code is 0 leads to saving login info and calling the callback. A failed request hides the
     * waiting dialog, and after a successful OAuth reports the login failure.
     */
    private void loginToServer(final LoginResult loginResult, final int third_type, String accessToken, String openid) {
        // AlbumManager supplies a new Volley queue for each login request.
        RequestQueue queue = AlbumManager.getInstance().createVolleyQueue();
        Logger.debug(TAG, "openid:" + openid);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("third_type", String.valueOf(third_type));
        params.put("third_token", accessToken);
        params.put("third_uid", openid);
        JSONObject jsonObject = new JSONObject(params);
        // ShareHelper appends the common parameters to the login URL.
        String URL = ShareHelper.appendCommonParams(GalleryConstants.URL_LOGIN_USER, BaseActivity.this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The transparent dialog is hidden for every response, whatever its code.
                        DialogUtils.hideTransparentDialog();
                        Gson gson = new Gson();
                        Type type = new TypeToken<LoginInfoModel>() {
                        }.getType();
                        // Parsed with Gson into LoginInfoModel. A code other than 0 ends the
                        // response here, with nothing saved and no callback.
                        final LoginInfoModel model = gson.fromJson(response.toString(), type);
                        if (model.code == 0) { // login success
                            //更换头像
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loginDialog.dismiss();
                                    if (model != null && model.data != null && model.data.content != null) {
                                        if (!TextUtils.isEmpty(model.data.content.head_url)) {
                                            onHeadUrlLoaded(model.data.content.head_url);
                                        }
                                    }
                                }
                            });
                            //保存登陆信息
                            LoginUtils.saveLoginInfo(model, third_type, BaseActivity.this.getSharedPreferences("user_auth", BaseActivity.MODE_PRIVATE));

                            // do call back
                            if (loginCallback != null) {
                                // Exceptions thrown by the callback are logged, so they do not
                                // propagate into Volley's response delivery.
                                try {
                                    loginCallback.onLoginSuccess(model);
                                } catch (Exception e) {
                                    Logger.error(TAG, e.toString());
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is hidden before the failure toast decision.
                DialogUtils.hideTransparentDialog();
                // OAuth error and cancel have already told the user.
                if (loginResult == LoginResult.SUCCESS) {
                    EventBus.getDefault().post(new event_errors(BaseActivity.this, event_errors.TYPE_TOAST, "登录失败"));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                return headers;
            }
        };
        queue.add(jsonObjectRequest);
    }

    /**
     * Sends a GET to the cancel-share URL with share_id appended as a query parameter; for example
     * shareId 42 adds &share_id=42. Both the answer and a failure are only logged.
     */
    private void cancelShareRequest() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("share_id", String.valueOf(shareId));
        JSONObject jsonObject = new JSONObject(params);
        RequestQueue mQueue = AlbumManager.getInstance().createVolleyQueue();
        String URL = ShareHelper.appendCommonParams(GalleryConstants.URL_CANCEL_SHARE, BaseActivity.this) + "&share_id=" + shareId;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    Logger.debug("test01", "取消分享成功");

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Logger.debug("test01", "取消分享失败");
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    return headers;
                }
            };
        mQueue.add(jsonObjectRequest);
        Logger.debug("test01", "cancel_request url:" + jsonObjectRequest.getUrl());
        // Reset right after queueing, before the server answers, so a later cancelled share does
        // not send the same id again.
        shareId = -1;
    }

    ///////////////////////////////////
    /// Share Dialog
    public void showShareDialog(ShareType type, PicInfoDto pic) {
        View dialogView = View.inflate(this, R.layout.dialog_share_layout, null);
        dialogView.findViewById(R.id.share_wx_circle).setOnClickListener(sharePhotoClickListener);
        dialogView.findViewById(R.id.share_wx).setOnClickListener(sharePhotoClickListener);
        dialogView.findViewById(R.id.share_qq).setOnClickListener(sharePhotoClickListener);
        dialogView.findViewById(R.id.share_qq_zone).setOnClickListener(sharePhotoClickListener);
        ImageView weibo = (ImageView) dialogView.findViewById(R.id.share_wb);
        dialogView.findViewById(R.id.btn_share_cancel).setOnClickListener(sharePhotoClickListener);
        weibo.setOnClickListener(sharePhotoClickListener);
        dialogView.findViewById(R.id.share_link).setOnClickListener(sharePhotoClickListener);

        // Setting GONE removes the link and QZONE buttons, their labels and share_line2 from the
        // layout. PUZZLE and VIDEO shares keep all six buttons.
        if (type == ShareType.PHOTO) {
            //照片只需要4个分享链接
            dialogView.findViewById(R.id.share_link).setVisibility(View.GONE);
            dialogView.findViewById(R.id.share_link_text).setVisibility(View.GONE);

            dialogView.findViewById(R.id.share_qq_zone).setVisibility(View.GONE);
            dialogView.findViewById(R.id.share_qq_zone_text).setVisibility(View.GONE);
            dialogView.findViewById(R.id.share_line2).setVisibility(View.GONE);
        }

        // The click listener reads shareType and picInfo, so both are stored before the dialog
        // shows. shareTarget and isShareCancelled are reset so a previous choice does not carry
        // over.
        shareType = type;
        picInfo = pic;
        shareTarget = -1;
        isShareCancelled = false;
        // show dialog
        DialogUtils.showBottomDialog(dialogView, this, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Same platform buttons but no share_link. The view goes into a full-width dialog kept in
     * shareDialog instead of the DialogUtils bottom dialog, and any dialog still showing there is
     * dismissed first.
     */
    public void showVideoShareDialog(ShareType type, PicInfoDto pic) {
        View dialogView = View.inflate(this, R.layout.dialog_share_video_layout, null);
        dialogView.findViewById(R.id.share_wx_circle).setOnClickListener(shareVideoClickListener);
        dialogView.findViewById(R.id.share_wx).setOnClickListener(shareVideoClickListener);
        dialogView.findViewById(R.id.share_qq).setOnClickListener(shareVideoClickListener);
        dialogView.findViewById(R.id.share_qq_zone).setOnClickListener(shareVideoClickListener);
        ImageView weibo = (ImageView) dialogView.findViewById(R.id.share_wb);
        dialogView.findViewById(R.id.btn_share_cancel).setOnClickListener(shareVideoClickListener);
        weibo.setOnClickListener(shareVideoClickListener);

        shareType = type;
        picInfo = pic;
        shareTarget = -1;
        isShareCancelled = false;

        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        shareDialog = new Dialog(BaseActivity.this, R.style.TransparentDlg);
        // Not cancelable, so back does not close it. Only btn_share_cancel or a platform click,
        // through shareFromVideoDialog, dismisses it.
        shareDialog.setCancelable(false);
        shareDialog.setContentView(dialogView, new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), RelativeLayout.LayoutParams.MATCH_PARENT));
        shareDialog.show();
    }

    /**
     * Serves both the photo share dialog and the login dialog, told apart by view id. Each
     * platform case stores the SHARE_MEDIA ordinal in shareTarget before calling shareFromDialog,
     * which reads it.
     */
    private View.OnClickListener sharePhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_qq: {
                    shareTarget = SHARE_MEDIA.QQ.ordinal();
                    shareFromDialog();
                    break;
                }
                case R.id.share_qq_zone: {
                    shareTarget = SHARE_MEDIA.QZONE.ordinal();
                    shareFromDialog();
                    break;
                }
                case R.id.share_wx: {
                    shareTarget = SHARE_MEDIA.WEIXIN.ordinal();
                    shareFromDialog();
                    break;
                }
                case R.id.share_wx_circle: {
                    shareTarget = SHARE_MEDIA.WEIXIN_CIRCLE.ordinal();
                    shareFromDialog();
                    break;
                }
                case R.id.share_wb: {
                    shareTarget = SHARE_MEDIA.SINA.ordinal();
                    shareFromDialog();
                    break;
                }
                case R.id.share_link: {
                    shareTarget = SHARE_LINK_ID;
                    shareFromDialog();
                    break;
                }
                case R.id.btn_share_cancel: {
                    // Only records the cancel and closes both possible dialogs; no share step
                    // runs.
                    isShareCancelled = true;

                    DialogUtils.dismissDialog();
                    if (shareDialog != null && shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }
                    break;
                }
                case R.id.btn_save: {
                    // Runs the same share step as a platform click, with shareTarget left at
                    // whatever it was.
                    isSaveRequested = true;
                    shareFromDialog();
                    DialogUtils.dismissDialog();
                    if (shareDialog != null && shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }
                    break;
                }

                // The login buttons start OAuth for their platform. login_close dismisses
                // loginDialog, which showLoginDialog created.
                case R.id.login_wx:
                    loginWith(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.login_qq:
                    loginWith(SHARE_MEDIA.QQ);
                    break;
                case R.id.login_wb:
                    loginWith(SHARE_MEDIA.SINA);
                    break;
                case R.id.login_close:
                    loginDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Matches the photo listener case by case but calls shareFromVideoDialog. On cancel it
     * dismisses shareDialog before the DialogUtils dialog.
     */
    private View.OnClickListener shareVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_qq: {
                    shareTarget = SHARE_MEDIA.QQ.ordinal();
                    shareFromVideoDialog();
                    break;
                }
                case R.id.share_qq_zone: {
                    shareTarget = SHARE_MEDIA.QZONE.ordinal();
                    shareFromVideoDialog();
                    break;
                }
                case R.id.share_wx: {
                    shareTarget = SHARE_MEDIA.WEIXIN.ordinal();
                    shareFromVideoDialog();
                    break;
                }
                case R.id.share_wx_circle: {
                    shareTarget = SHARE_MEDIA.WEIXIN_CIRCLE.ordinal();
                    shareFromVideoDialog();
                    break;
                }
                case R.id.share_wb: {
                    shareTarget = SHARE_MEDIA.SINA.ordinal();
                    shareFromVideoDialog();
                    break;
                }
                case R.id.share_link: {
                    shareTarget = SHARE_LINK_ID;
                    shareFromVideoDialog();
                    break;
                }
                case R.id.btn_share_cancel: {
                    isShareCancelled = true;

                    if (shareDialog != null && shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }
                    DialogUtils.dismissDialog();
                    break;
                }
                case R.id.btn_save: {
                    isSaveRequested = true;
                    shareFromVideoDialog();
                    DialogUtils.dismissDialog();
                    if (shareDialog != null && shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }
                    break;
                }

                case R.id.login_wx:
                    loginWith(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.login_qq:
                    loginWith(SHARE_MEDIA.QQ);
                    break;
                case R.id.login_wb:
                    loginWith(SHARE_MEDIA.SINA);
                    break;
                case R.id.login_close:
                    loginDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    public void setShareStartListener(ShareStartListener listener) {
        this.shareStartListener = listener;
    }

    /**
     * Closes both share dialogs first, then tells the start listener, then branches on shareType.
     * PHOTO decodes and shares on a new thread, VIDEO opens a waiting dialog with a cancel area,
     * and PUZZLE opens one without it.
     */
    private void shareFromDialog() {
        DialogUtils.dismissDialog();
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }

        if (shareStartListener != null) {
            shareStartListener.onShareStart();
        }

        if (shareType == ShareType.PHOTO) {
            shareInBackground();
        } else if (shareType == ShareType.VIDEO) {
            showWaitingDialog(true);
        } else if (shareType == ShareType.PUZZLE) {
            showWaitingDialog(false);
        }
    }

    /**
     * Unlike shareFromDialog, VIDEO here opens the circular progress dialog. The share dialogs are
     * closed after the next dialog is shown, not before.
     */
    private void shareFromVideoDialog() {
        if (shareStartListener != null) {
            shareStartListener.onShareStart();
        }
        if (shareType == ShareType.PHOTO) {
            shareInBackground();
        } else if (shareType == ShareType.VIDEO) {
            showWaitingVideoDialog(R.layout.dialog_waiting_share_video);
        } else if (shareType == ShareType.PUZZLE) {
            showWaitingDialog(false);
        }

        DialogUtils.dismissDialog();
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * doShareImage decodes a bitmap, so it runs on a new plain thread rather than the UI thread;
     * each call starts its own thread.
     */
    private void shareInBackground() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                doShareImage();
            }
        };
        new Thread(r).start();
    }

    /**
     * Every ShareAction built in this class uses this listener. Success shows a Toast directly,
     * while error and cancel post event_errors to EventBus. Cancel also asks the server to cancel
     * when a shareId is set.
     */
    UMShareListener shareResultListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(BaseActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            EventBus.getDefault().post(new event_errors(BaseActivity.this, event_errors.TYPE_TOAST, "分享失败了"));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            EventBus.getDefault().post(new event_errors(BaseActivity.this, event_errors.TYPE_TOAST, "分享取消了"));
            Logger.debug("test01", "share_id" + shareId);
            if (shareId != -1){
                cancelShareRequest();
            }
        }
    };

    private void doShareImage() {
        // Falls back to SMS when shareTarget matches none of the five platforms, for example
        // SHARE_LINK_ID or -1.
        SHARE_MEDIA platform = SHARE_MEDIA.SMS;
        if (shareTarget == SHARE_MEDIA.WEIXIN_CIRCLE.ordinal()) {
            platform = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (shareTarget == SHARE_MEDIA.WEIXIN.ordinal()) {
            platform = SHARE_MEDIA.WEIXIN;
        } else if (shareTarget == SHARE_MEDIA.QQ.ordinal()) {
            platform = SHARE_MEDIA.QQ;
        } else if (shareTarget == SHARE_MEDIA.QZONE.ordinal()) {
            platform = SHARE_MEDIA.QZONE;
        } else if (shareTarget == SHARE_MEDIA.SINA.ordinal()) {
            platform = SHARE_MEDIA.SINA;
        }

        String destPath = BaseApplication.getInstance().getPhotosDir() + File.separator + "sp_" +
                UUID.randomUUID().toString() + ".jpg";
        Bitmap bmp = null;
        // Decodes the picture through BitmapUtils with a 500 by 500 bound. Any exception is logged
        // and returns, so no event is posted and nothing further happens here.
        try {
            bmp = BitmapUtils.decodeSampledRotated(picInfo.getPath(), 500.f, 500.f);
        } catch (Exception e) {
            Logger.error("test01","bmp save failed");
            return;
        }

        // The ShareAction is not shared here: it goes out with the source File in an event_thumbs
        // on the default EventBus, for a subscriber to finish. Only SINA also gets the
        // puzzle_share_second_time text.
        UMImage thumb = new UMImage(this, bmp);
        if (shareTarget == SHARE_MEDIA.SINA.ordinal()) {
            EventBus.getDefault().post(
                    new event_thumbs(new ShareAction(this).setPlatform(platform).setCallback(shareResultListener).
                            withMedia(thumb).withText(getResources().getString(R.string.puzzle_share_second_time)),
                            new File(picInfo.getPath())));
        } else {
            EventBus.getDefault().post(
                    new event_thumbs(new ShareAction(this).setPlatform(platform).setCallback(shareResultListener).
                            withMedia(thumb),
                            new File(picInfo.getPath())));
        }
    }

    /**
     * The link button copies url to the clipboard instead of sharing. The platform buttons share
     * url with the title, text and a thumbnail loaded from thumbUrl. Cancel only closes the dialog.
     */
    public void showShareDialogWithLink(final String url, final String title, final String thumbUrl, final String targetText) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn_share_cancel and any other id fall to default, leaving platform null and
                // shareLink false, so that click only closes the dialogs.
                boolean shareLink = false;
                SHARE_MEDIA platform = null;
                switch (v.getId()) {
                    case R.id.share_qq: {
                        platform = SHARE_MEDIA.QQ;
                        break;
                    }
                    case R.id.share_qq_zone: {
                        platform = SHARE_MEDIA.QZONE;
                        break;
                    }
                    case R.id.share_wx: {
                        platform = SHARE_MEDIA.WEIXIN;
                        break;
                    }
                    case R.id.share_wx_circle: {
                        platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                        break;
                    }
                    case R.id.share_wb: {
                        platform = SHARE_MEDIA.SINA;
                        break;
                    }
                    case R.id.share_link: {
                        shareLink = true;
                        break;
                    }
                    default:
                        break;
                }

                DialogUtils.dismissDialog();
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                if (shareLink) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // The clip has a null label and the raw url as its text.
                    cmb.setPrimaryClip(ClipData.newPlainText(null, url));
                    BaseApplication.logToastMessage(BaseActivity.this.getResources().getString(R.string.copy_to_clip));
                } else if (platform != null) {
                    // The thumbnail UMImage is built from the thumbUrl string, not from a decoded
                    // bitmap, and the share starts from this click handler.
                    UMImage thumb = new UMImage(BaseActivity.this, thumbUrl);
                    new ShareAction(BaseActivity.this).setPlatform(platform).setCallback(shareResultListener).
                            withMedia(thumb).withTargetUrl(url).withText(targetText).withTitle(title).
                            share();
                }
            }
        };

        View dialogView = View.inflate(this, R.layout.dialog_share_layout, null);
        dialogView.findViewById(R.id.share_wx_circle).setOnClickListener(clickListener);
        dialogView.findViewById(R.id.share_wx).setOnClickListener(clickListener);
        dialogView.findViewById(R.id.share_qq).setOnClickListener(clickListener);
        dialogView.findViewById(R.id.share_qq_zone).setOnClickListener(clickListener);
        ImageView weibo = (ImageView) dialogView.findViewById(R.id.share_wb);
        dialogView.findViewById(R.id.btn_share_cancel).setOnClickListener(clickListener);
        weibo.setOnClickListener(clickListener);
        dialogView.findViewById(R.id.share_link).setOnClickListener(clickListener);
        DialogUtils.showBottomDialog(dialogView, this, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Has an effect only after showWaitingDialog has set shareToText; showWaitingVideoDialog does
     * not change this field.
     */
    public void setShareToText(String text) {
        if (shareToText != null) {
            shareToText.setText(text);
        }
    }

    /**
     * Closes only waitingDialog; dismissAllDialogs closes progressDialog too.
     */
    public void dismissWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
    }

    /**
     * Returns an empty string before any waiting dialog has been built.
     */
    public String getShareToText() {
        return shareToText != null ? shareToText.getText().toString() : "";
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Builds a new non-cancelable waiting dialog on each call. It replaces waitingDialog,
     * progressText, shareToText and progressIndicator with views from the new layout.
     */
    private void showWaitingDialog(boolean showCancelButton) {
        View waitingView = null;
        if (showCancelButton) {
            waitingView = View.inflate(this, R.layout.dialog_waiting_with_cancel, null);
            cancelArea = (RelativeLayout) waitingView.findViewById(R.id.cancel_area);
            // The cancel area informs cancelListener first and then closes the dialog.
            cancelArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }

                    waitingDialog.dismiss();
                }
            });
        } else {
            waitingView = View.inflate(this, R.layout.dialog_waiting, null);
        }

        waitingDialog = new CustomDialog.Builder(this).createWithView(waitingView);
        waitingDialog.setCancelable(false);
        progressText = (TextView) waitingView.findViewById(R.id.share_progress_text);
        shareToText = (TextView) waitingView.findViewById(R.id.share_to_text);
        progressIndicator = (ImageView) waitingView.findViewById(R.id.progress_indicator);

        String shareToTarget = getResources().getString(R.string.share_to);
        // Label choice: SHARE_LINK_ID gets get_share_link, and each platform formats share_to with
        // its own name. For example, shareTarget equal to SHARE_MEDIA.QQ.ordinal() gives share_to
        // formatted with share_qq. Any other value keeps the layout's own text.
        if (shareTarget == SHARE_LINK_ID) {
            shareToText.setText(R.string.get_share_link);
        } else if (shareTarget == SHARE_MEDIA.WEIXIN_CIRCLE.ordinal()) {
            shareToText.setText(String.format(shareToTarget, getString(R.string.share_weixin_circle)));
        } else if (shareTarget == SHARE_MEDIA.WEIXIN.ordinal()) {
            shareToText.setText(String.format(shareToTarget, getString(R.string.share_weixin)));
        } else if (shareTarget == SHARE_MEDIA.QQ.ordinal()) {
            shareToText.setText(String.format(shareToTarget, getString(R.string.share_qq)));
        } else if (shareTarget == SHARE_MEDIA.QZONE.ordinal()) {
            shareToText.setText(String.format(shareToTarget, getString(R.string.share_qq_zone)));
        } else if (shareTarget == SHARE_MEDIA.SINA.ordinal()) {
            shareToText.setText(String.format(shareToTarget, getString(R.string.share_weibo)));
        }
        Animation rotateAnim = AnimationUtils.loadAnimation(this, R.animator.center_rotate);
        // The linear interpolator keeps the indicator turning at a steady rate.
        rotateAnim.setInterpolator(new LinearInterpolator());
        progressIndicator.startAnimation(rotateAnim);
        waitingDialog.show();
    }

    /**
     * Empty here, and nothing in this class calls it.
     */
    public void onWaitingDismissed() {
    }

    ///////////////////////////////////////////
    /// Progress Dialog
    public void showWaitingVideoDialog(int id) {
        // The given layout must contain circularButton1, share_progress_text and cancel_area,
        // because each is used without a null check.
        View progressView = View.inflate(this, id, null);
        progressButton = (CircularProgressButton) progressView.findViewById(R.id.circularButton1);
        progressButton.setIndeterminateProgressMode(true);
        progressText = (TextView) progressView.findViewById(R.id.share_progress_text);
        progressText.setText("");

        cancelArea = (RelativeLayout) progressView.findViewById(R.id.cancel_area);
        cancelArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }

                progressDialog.dismiss();
            }
        });

        // After one second the button is set to progress 50 and the text to 0%; until then the
        // text stays blank from the setText above.
        progressButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressButton.setProgress(50);
                progressText.setText("0%");
            }
        }, 1000);

        // A waiting dialog from an earlier step is closed, so only the progress dialog stays on
        // screen.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        try {
            progressDialog = new Dialog(BaseActivity.this, R.style.TransparentDlg);
        } catch (Exception e) {
            Logger.error(TAG, "dialog init error");
        }
        progressDialog.setCancelable(false);
        progressDialog.setContentView(progressView, new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), RelativeLayout.LayoutParams.MATCH_PARENT));
        progressDialog.show();
    }

    /**
     * Runs its work through runOnUiThread, so worker threads may call it. It closes whichever of
     * the two dialogs is showing.
     */
    public void dismissAllDialogs() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Posted to the UI thread, and writes to the newest progressText, whether that belongs to the
     * waiting dialog or the progress dialog.
     */
    public void updateProgressText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressText != null) {
                    progressText.setText(text);
                }
            }
        });
    }

    /**
     * Closes the waiting dialogs, then picks the platform from shareTarget with the same SMS
     * fallback as doShareImage. The thumbnail is decoded on the calling thread at a third of the
     * given size, for example 900 by 600 asks for 300 by 200 and 100 gives 33. The share itself
     * runs on the UI thread.
     */
    public void shareWithThumbnail(final String title, final String text, final String url, final String thumbnailUrl, int width, int height) {
        dismissAllDialogs();

        final SHARE_MEDIA platform = shareTarget == SHARE_MEDIA.WEIXIN_CIRCLE.ordinal() ? SHARE_MEDIA.WEIXIN_CIRCLE
                : (shareTarget == SHARE_MEDIA.WEIXIN.ordinal() ? SHARE_MEDIA.WEIXIN
                : (shareTarget == SHARE_MEDIA.QQ.ordinal() ? SHARE_MEDIA.QQ
                : (shareTarget == SHARE_MEDIA.QZONE.ordinal() ? SHARE_MEDIA.QZONE
                : (shareTarget == SHARE_MEDIA.SINA.ordinal() ? SHARE_MEDIA.SINA
                : SHARE_MEDIA.SMS))));

        Bitmap bmp = BitmapUtils.decodeCroppedScaled(thumbnailUrl, width / 3, height / 3);
        final UMImage image = new UMImage(this, bmp);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ShareAction(BaseActivity.this).setPlatform(platform).setCallback(shareResultListener).
                        withMedia(image).withTargetUrl(url).withTitle(title).withText(text).share();
            }
        });
    }

    /**
     * Empty hook, called from loadHeadImage and after a successful login.
     */
    protected void onHeadUrlLoaded(String headUrl) {
    }

    // 获取第三方分享代码
    public int getSharePlatformCode() {
        // Maps shareTarget to a numeric code: QZONE gives 101, SINA 102, WEIXIN_CIRCLE 103, QQ 104
        // and WEIXIN 105. The link and an unset target both give -1. These differ from the
        // third_type values loginWith sends for the same platforms.
        int share_type = -1;
        if (shareTarget == SHARE_LINK_ID) {
            share_type = -1;
        } else if (shareTarget == SHARE_MEDIA.QZONE.ordinal()) {
            share_type = 101;
        } else if (shareTarget == SHARE_MEDIA.QQ.ordinal()) {
            share_type = 104;
        } else if (shareTarget == SHARE_MEDIA.WEIXIN.ordinal()) {
            share_type = 105;
        } else if (shareTarget == SHARE_MEDIA.WEIXIN_CIRCLE.ordinal()) {
            share_type = 103;
        } else if (shareTarget == SHARE_MEDIA.SINA.ordinal()) {
            share_type = 102;
        }
        return share_type;
    }

    /**
     * Holds a single callback, so a later call replaces it. loginToServer calls it only for a
     * response with code 0.
     */
    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs one Umeng event per resumed activity class; for example a subclass named
        // PhotoActivity logs open_PhotoActivity.
        MobclickAgent.onEvent(BaseActivity.this, "open_" + this.getClass().getSimpleName());
    }
}
