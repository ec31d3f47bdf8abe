/*
 * Settings screen with two panels chosen by a state extra: a normal panel with rate, feedback, QQ
 * group and version rows plus the logout area, and a profile edit panel. onCreate sets up the
 * title bar and the feedback SDK, registers with EventBus, reads the extras, inflates and binds
 * the views, and then asks the feedback service for an unread count. A nonzero count is posted as
 * an event, which this same instance receives on the main thread to show a badge. The EventBus
 * registration is removed in onDestroy. Row and logout clicks go through one onClick switch on
 * view ids.
 */
package com.cyroren.gallery.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IWxCallback;
import com.cyroren.gallery.R;
import com.cyroren.gallery.app.BaseApplication;
import com.cyroren.gallery.event.event_activity_setting_new_feedback_msg_number;
import com.cyroren.gallery.utils.LoginUtils;
import com.cyroren.gallery.utils.ToastUtils;
import com.cyroren.gallery.widget.BaseTitleBar;
import com.cyroren.gallery.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置页
 */
public class SettingActivity extends BaseActivityWithTitleBar implements View.OnClickListener {
    /**
     * The normal and edit panels plus the bottom area; switchState toggles their visibility.
     */
    private LinearLayout normalColumns;
    private LinearLayout editColumns;
    private LinearLayout bottomPart;

    private RelativeLayout rateAppLayout;
    private RelativeLayout qqGroupLayout;
    private RelativeLayout feedbackLayout;

    private RelativeLayout avatarLayout;
    private RelativeLayout nameLayout;
    private RelativeLayout genderLayout;

    private TextView qqGroupText;
    private TextView feedbackNumText;
    private TextView versionText;
    private TextView nameText;
    private TextView genderText;

    private CircleImageView avatarImage;
    private Button logoutButton;
    private String userId;


    /**
     * Defaults to STATE_NORMAL, then is overwritten from the extra in onCreate and by switchState.
     */
    private int state = STATE_NORMAL;

    public static final String EXTRA_USER_ID = "user_id";

    public static final String EXTRA_STATE = "state";

    public static final int STATE_NORMAL = 1001;

    public static final int STATE_EDIT = 1002;

    /**
     * The left button closes the screen; the right button does nothing.
     */
    BaseTitleBar.TitleBarListener titleBarListener = new BaseTitleBar.TitleBarListener() {
        @Override
        public void onLeftClick() {
            finish();

        }

        @Override
        public void onRightClick() {

        }
    };

    /**
     * userId and state travel as extras; an absent state extra falls back to STATE_NORMAL.
     */
    public static void start(Context ct, String userId, int state) {
        Intent intent = new Intent(ct, SettingActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_STATE, state);
        ct.startActivity(intent);
    }

    /**
     * Runs on the main thread, so it may change the badge view directly. The badge stays visible
     * until the feedback row is clicked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetUnreadMessage(
            final event_activity_setting_new_feedback_msg_number event) {
            BaseApplication.logToastMessage(event.message);
            feedbackNumText.setVisibility(View.VISIBLE);
    }

    /**
     * Pairs with the register call in onCreate so the bus no longer holds this activity after it
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FeedbackAPI.initAnnoy(getApplication(), "YOUR_FEEDBACK_APP_KEY");

        getTitleBar().setTitle("设置");
        setTitleBarListener(titleBarListener);
        getTitleBar().setRightBtn(0);
        getTitleBar().setLeftBtn(R.drawable.btn_back_white);

        // Registration happens before the unread-count request so the resulting event has a
        // subscriber when it is posted.
        EventBus.getDefault().register(this);

        // state must be read before initViews, which ends with switchState(state).
        // setContentView must precede it because that method looks up all views.
        Intent intent = getIntent();
        userId = intent.getStringExtra(EXTRA_USER_ID);
        state = intent.getIntExtra(EXTRA_STATE, STATE_NORMAL);
        setContentView(R.layout.activity_setting);
        initViews();
        // Must follow initViews, which assigns versionText and qqGroupText.
        showVersionAndQqGroup();

        // Only the first result element is read. Trimmed "0" means nothing is unread and nothing
        // is posted. Otherwise the untrimmed text, such as "2", becomes the event message. Errors
        // and progress are ignored.
        FeedbackAPI.getFeedbackUnreadCount(
                this, "", new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                    if (result != null && result.length > 0){
                    if (!TextUtils.equals("0", result[0].toString().trim())){
                        EventBus.getDefault().post(new event_activity_setting_new_feedback_msg_number(result[0].toString()));
                    }
                }
            }

            @Override
            public void onError(int code, String info) {
            }

            @Override
            public void onProgress(int progress) {
            }
        }
        );



    }


    /**
     * Umeng analytics session tracking; onResume and onPause must stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Appends the version name to the version label. An empty name leaves just the label.
     */
    private void showVersionAndQqGroup() {
            String version = getResources().getString(R.string.version) + getVersionName();
            versionText.setText(version);
            // The group number shown here and the one copied in copyQqGroup are separate literals
            // and must be kept identical.
            String qqGroupString = getResources().getString(R.string.setting_qq_group) + "  123456789";
            qqGroupText.setText(qqGroupString);
    }

    /**
     * Needs setContentView to have run, since every view here is looked up by id.
     */
    private void initViews() {

        normalColumns = (LinearLayout) findViewById(R.id.ll_setting_columns);
        editColumns = (LinearLayout) findViewById(R.id.ll_edit_profile_columns);
        bottomPart = (LinearLayout) findViewById(R.id.ll_bottom_part);

        rateAppLayout = (RelativeLayout) findViewById(R.id.rl_rate_our_app);
        feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
        qqGroupLayout = (RelativeLayout) findViewById(R.id.rl_qq_group);

        avatarLayout = (RelativeLayout) findViewById(R.id.rl_setting_avatar);
        nameLayout = (RelativeLayout) findViewById(R.id.rl_setting_name);
        genderLayout = (RelativeLayout) findViewById(R.id.rl_setting_gender);

        qqGroupText = (TextView) findViewById(R.id.tv_qq_group);
        nameText = (TextView) findViewById(R.id.tv_name);
        genderText = (TextView) findViewById(R.id.tv_gender);

        avatarImage = (CircleImageView) findViewById(R.id.iv_avatar);
        logoutButton = (Button) findViewById(R.id.btn_logout);
        versionText = (TextView) findViewById(R.id.tv_version);

        feedbackNumText =  (TextView) findViewById(R.id.tv_feedback_num);

        feedbackLayout.setOnClickListener(this);
        qqGroupLayout.setOnClickListener(this);
        rateAppLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        // INVISIBLE hides the logout button while still reserving its space in the layout.
        if (!LoginUtils.isLoggedIn(this)){
            logoutButton.setVisibility(View.INVISIBLE);
        } else {
            logoutButton.setVisibility(View.VISIBLE);
        }

        switchState(state);
    }


    /**
     * Any value other than the two state constants leaves visibility as the layout defines it.
     */
    private void switchState(int state) {
        this.state = state;
        if (this.state == STATE_NORMAL) {
            normalColumns.setVisibility(View.VISIBLE);
            editColumns.setVisibility(View.GONE);
            bottomPart.setVisibility(View.VISIBLE);
        } else if (this.state == STATE_EDIT) {
            normalColumns.setVisibility(View.GONE);
            editColumns.setVisibility(View.VISIBLE);
            bottomPart.setVisibility(View.GONE);
        }
    }


    private String getVersionName() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null) {
            return "";
        }
        String version = info.versionName;
        // The separator is a regular expression, so the dot is escaped to match a literal period.
        String[] versionSplit = TextUtils.split(version, "\\.");
        if (versionSplit.length==4){
            version = "" + versionSplit[0] + "." + versionSplit[1] + "." + versionSplit[2];
        }
        return version;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_button:
                finish();
                break;
            case R.id.rl_qq_group:
                copyQqGroup();
                break;
            case R.id.rl_rate_our_app:
                rateApp();
                break;
            // Hides the unread badge before opening the feedback screen.
            case R.id.rl_feedback:
                feedbackNumText.setVisibility(View.GONE);
                FeedbackAPI.openFeedbackActivity(this);
                break;
            case R.id.btn_logout:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }


    private void copyQqGroup() {
        // Puts the group number on the clipboard as plain text, then confirms with a toast.
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText("123456789");
        ToastUtils.showCustomToast(this, getResources().getString(R.string.setting_add_clipboard_succeed));
    }


    /**
     * Opens the store page for this package through a market URI. If no app can handle it,
     * startActivity throws, the exception is caught and a failure message is logged instead.
     */
    private void rateApp() {
        String url = "market://details?id=" + getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = null;
        try {
            uri = Uri.parse(url);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            BaseApplication.logToastMessage(getResources().getString(R.string.setting_start_rate_fail));
            return;
        }
    }


    /**
     * Uses the same two-button layout and show-then-setContentView order as other dialogs. The
     * left button cancels. The right button logs out, finishes the screen, closes the dialog and
     * shows a toast.
     */
    private void showLogoutDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.popup_dialog_two_btn);
        TextView tv_desc = (TextView) window.findViewById(R.id.tv_desc);
        TextView btn_left = (TextView) window.findViewById(R.id.btn_left);
        TextView btn_right = (TextView) window.findViewById(R.id.btn_right);
        tv_desc.setText("确定要退出吗?");
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_left:// 取消
                        dialog.cancel();
                        break;
                    case R.id.btn_right:// 确定
                        logout();
                        finish();
                        dialog.cancel();
                        ToastUtils.showCustomToast(SettingActivity.this, "退出登录成功");
                        break;
                    default:
                        break;
                }
            }
        };
        btn_left.setOnClickListener(onClickListener);
        btn_right.setOnClickListener(onClickListener);
    }

}
