/*
 * Opens the private preferences on construction and reads them again on each getter call, so a
 * newer login shows at once. Both getters return an empty string when nothing was saved.
 */
package com.cyroren.gallery.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user as saved in the "user_auth" preferences at login.
 */
public class UserInfo {
    private SharedPreferences prefs;

    public UserInfo(Context context) {
        prefs = context.getSharedPreferences("user_auth", Context.MODE_PRIVATE);
    }

    public String getUserName() {
        return prefs.getString("user_name", "");
    }

    public String getAvatarUrl() {
        return prefs.getString("head_url", "");
    }
}
