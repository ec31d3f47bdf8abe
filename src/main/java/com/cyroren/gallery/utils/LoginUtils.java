/*
 * Reads and writes login state in the "user_auth" preferences. A user counts as logged in only
 * when an auth token, a login type and a positive user id are stored and the Umeng share API still
 * reports the matching platform as authorized. Saving turns numeric auth codes into the stored
 * type names, and getSharePlatform turns those names back into share platforms.
 */
package com.cyroren.gallery.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyroren.gallery.activity.BaseActivity;
import com.cyroren.gallery.model.LoginInfoModel;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class LoginUtils {
	public static boolean isLoggedIn(BaseActivity context) {
		if (context != null) {
			SharedPreferences spfs = context.getSharedPreferences("user_auth", Context.MODE_PRIVATE);
			String loginType = spfs.getString("auth_type", "");
			String xkauth = spfs.getString("xkauth", "");
			int userId = spfs.getInt("user_id", 0);

			if (!TextUtils.isEmpty(xkauth) && !TextUtils.isEmpty(loginType) && userId > 0
					&& UMShareAPI.get(context).isAuthorize(context, getSharePlatform(spfs))) {
				return true;
			}

			return false;
		}

		return false;
	}


	/**
	 * Matching ignores case; any other stored value, including the empty default, gives null.
	 */
	public static SHARE_MEDIA getSharePlatform(SharedPreferences spfs) {
		String type = spfs.getString("auth_type", "");
		SHARE_MEDIA platform = null;
		if (type.equalsIgnoreCase("qq")) {
			platform = SHARE_MEDIA.QQ;
		} else if (type.equalsIgnoreCase("wechat")) {
			platform = SHARE_MEDIA.WEIXIN;
		} else if (type.equalsIgnoreCase("weibo")) {
			platform = SHARE_MEDIA.SINA;
		}

		return platform;
	}

	public static void saveLoginInfo(LoginInfoModel loginInfoModel, int authType, SharedPreferences spfs) {
		// Nothing is written unless the model, its data and its content are all present.
		if (loginInfoModel != null && loginInfoModel.data != null && loginInfoModel.data.content != null) {
			SharedPreferences.Editor editor = spfs.edit();
			editor.putString("xkauth", loginInfoModel.data.content.xkauth);
			editor.putString("head_url", loginInfoModel.data.content.head_url);
			editor.putInt("user_id", loginInfoModel.data.content.user_id);
			editor.putString("user_name", loginInfoModel.data.content.user_name);
			// 101 is stored as "qq", 103 as "wechat" and 102 as "weibo"; any other code leaves the
			// previous auth_type in place while the token and user fields are still overwritten.
			if (authType == 101) {
				editor.putString("auth_type", "qq");
			} else if (authType == 103) {
				editor.putString("auth_type", "wechat");
			} else if (authType == 102) {
				editor.putString("auth_type", "weibo");
			}
			// commit writes synchronously and returns whether it worked; the result is not
			// checked.
			editor.commit();
		}
	}
}
