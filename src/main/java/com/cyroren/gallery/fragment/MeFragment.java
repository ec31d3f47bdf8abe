package com.cyroren.gallery.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyroren.gallery.R;
import com.cyroren.gallery.activity.BaseActivity;
import com.cyroren.gallery.activity.BaseActivityWithTitleBar;
import com.cyroren.gallery.activity.MainActivity;
import com.cyroren.gallery.activity.MessageActivity;
import com.cyroren.gallery.activity.SettingActivity;
import com.cyroren.gallery.activity.ShareListActivity;
import com.cyroren.gallery.model.LoginInfoModel;
import com.cyroren.gallery.model.MessageState;
import com.cyroren.gallery.model.UserInfo;
import com.cyroren.gallery.remote.ShareHelper;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.utils.GalleryConstants;
import com.cyroren.gallery.utils.LoginUtils;
import com.cyroren.gallery.utils.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人信息fragment
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "MeFragment";

    private View rootView;
    private Context context;
    private RecyclerView recyclerView;
    private SimpleDraweeView avatar;
    private TextView nameText;
    private RelativeLayout topLayout;
    private RelativeLayout newMessageLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout settingLayout;
    private ImageView msgTip;

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((BaseActivityWithTitleBar) getActivity()).getTitleBar().setLeftBtn(0);
        ((BaseActivityWithTitleBar) getActivity()).getTitleBar().setRightBtn(0);
        ((BaseActivityWithTitleBar) getActivity()).getTitleBar().setTitle("我");
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        initViews(rootView);
        checkLogin();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchMessageStatus();
    }

    private void checkLogin() {
        if (!LoginUtils.isLoggedIn((BaseActivity) getActivity())) {
            showLoggedOut();
        } else {
            ((BaseActivity) getActivity()).loadHeadImage();
            showUserInfo(new UserInfo(getActivity()));
        }
    }

    private void initViews(View view) {
        avatar = (SimpleDraweeView) view.findViewById(R.id.iv_header);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        topLayout = (RelativeLayout) view.findViewById(R.id.rl_top);
        newMessageLayout = (RelativeLayout) view.findViewById(R.id.rl_new_message);
        shareLayout = (RelativeLayout) view.findViewById(R.id.rl_share);
        settingLayout = (RelativeLayout) view.findViewById(R.id.rl_setting);
        msgTip = (ImageView) view.findViewById(R.id.iv_msg_tip);

        topLayout.setOnClickListener(this);
        newMessageLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);

        RoundingParams roundingParams=new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        avatar.getHierarchy().setRoundingParams(roundingParams);

        ((MainActivity) getActivity()).setLoginCallback(new BaseActivity.LoginCallback() {
            @Override
            public void onLoginSuccess(final LoginInfoModel loginInfo) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loginInfo != null && loginInfo.data != null && loginInfo.data.content != null) {
                            nameText.setText(loginInfo.data.content.user_name);
                            avatar.setImageURI(Uri.parse(loginInfo.data.content.head_url));
                        }
                    }
                });
            }
        });
        ((MainActivity) getActivity()).addLogoutListener(new BaseActivity.LogoutListener() {
            @Override
            public void onLogout() {
                showLoggedOut();
            }
        });
    }

    private void showUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            nameText.setText(userInfo.getUserName());
            Uri uri = null;
            try {
                uri = Uri.parse(userInfo.getAvatarUrl());
            } catch (Exception e) {
            }
            avatar.setImageURI(uri);
        }
    }

    private void showLoggedOut() {
        avatar.setImageURI((Uri) null);
        nameText.setText("未登录");
    }

    @Override
    public void onClick(View v) {
        if (!LoginUtils.isLoggedIn((BaseActivity) getActivity())) {
            ((BaseActivity) getActivity()).showLoginDialog();
            return;
        }
        switch (v.getId()) {
            case R.id.rl_new_message:
                MessageActivity.start(getActivity());
                break;
            case R.id.rl_share:
                ShareListActivity.start(getActivity());
                break;
            case R.id.rl_setting:
                SettingActivity.start(getActivity(), "", SettingActivity.STATE_NORMAL);
                break;
        }
    }

    private void fetchMessageStatus() {
        RequestQueue queue = AlbumManager.getInstance().createVolleyQueue();
        String url = ShareHelper.appendCommonParams(GalleryConstants.URL_GET_MESSAGE_STATUS, context);
        JsonObjectRequest postRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();
                        // 解析服务器返回的值
                        Type type = new TypeToken<MessageState>() {
                        }.getType();
                        MessageState messageState = gson.fromJson(response.toString(), type);
                        Logger.debug("test01", "onresponse:" + response.toString());
                        if (messageState != null && messageState.code == 0 && messageState.data.content.unread > 0) {
                            rootView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    msgTip.setVisibility(View.VISIBLE);
                                }
                            }, 0);
                        } else {
                            rootView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    msgTip.setVisibility(View.GONE);
                                }
                            }, 0);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug("test01", "onErrorResponse");

                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                return params;
            }
        };
        queue.add(postRequest);
    }

}
