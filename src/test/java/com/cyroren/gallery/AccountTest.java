/*
 * Drives one signed-in session end to end on the app started by StartedApp, against a test server
 * that the test also calls directly to act as other clients. The steps depend on one another in
 * order: login stores user 10001, the two posted shares make the list non-empty, and the like on
 * share 1 produces the unread message. Each screen is finished, and the test waits for
 * MainActivity before the next tap, so the views read from main belong to the screen on top.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyroren.gallery.activity.MainActivity;
import com.cyroren.gallery.activity.MessageActivity;
import com.cyroren.gallery.activity.SettingActivity;
import com.cyroren.gallery.activity.ShareListActivity;
import com.cyroren.gallery.activity.VideoPlayerActivity;
import com.cyroren.gallery.adapter.ShareAdapter;
import com.cyroren.gallery.model.ShareDetail;
import com.cyroren.gallery.remote.ShareHelper;
import com.cyroren.gallery.remote.ShareRepository;
import com.cyroren.gallery.utils.GalleryConstants;
import com.cyroren.gallery.utils.LoginUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The Me tab through a user's session: login from the dialog, the share list (empty, then newest first), a message
 * with its dot that opens the shared page, the settings screen (version, group number, rate), and logout.
 */
public class AccountTest extends StartedApp {

    /** What other clients do: this user's shares saved, and a like from the shared page. */
    private void postAsAnotherClient(String path, String json) throws Exception {
        // Building the address with ShareHelper.appendCommonParams from main makes the request
        // carry the same common parameters as the app's own calls.
        HttpURLConnection c = (HttpURLConnection) new URL(ShareHelper.appendCommonParams(
                GalleryConstants.API_BASE + path, main)).openConnection();
        // With output enabled, writing a body turns the request into a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode waits for the reply; anything but 200 fails the test at the step that
        // posted.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void loginSharesMessagesSettingsAndLogout() throws Exception {
        startApp();
        tab(3);
        // Gives the tab time to show before its views are read.
        phone.run(300);
        TextView name = main.findViewById(R.id.tv_name);
        assertEquals("未登录", name.getText().toString());

        // Tapping share while logged out opens the login dialog instead of the list; its login_wx
        // button logs in against the test server.
        main.findViewById(R.id.rl_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.login_wx).performClick();
        // Login completes asynchronously, so the name is polled, with a limit of 10000, until it
        // shows the server's user name.
        assertTrue(AppRows.await(phone, 10000, () -> name.getText().toString().equals("微信用户10001")));
        assertTrue(LoginUtils.isLoggedIn(main));
        assertEquals(10001, main.getSharedPreferences("user_auth", Context.MODE_PRIVATE).getInt("user_id", 0));

        main.findViewById(R.id.rl_share).performClick();
        ShareListActivity list = (ShareListActivity) phone.runUntil(ShareListActivity.class, 10000);
        // Before any post the list is empty and shows its hint exactly once.
        assertTrue(AppRows.await(phone, 10000, () -> shown(list, "还没有分享过内容") == 1));
        postAsAnotherClient("/share/saveShareInfo", "{\"share_title\":\"第一次\",\"share_channel\":\"105\",\"trans_id\":\"a\",\"share_type\":\"3\"}");
        // Posted after the first, so this share is the newer one and heads the list checked later.
        postAsAnotherClient("/share/saveShareInfo", "{\"share_title\":\"第二次\",\"share_channel\":\"104\",\"trans_id\":\"b\",\"share_type\":\"3\"}");
        // This like on share 1 is what produces the unread message checked after the list closes.
        postAsAnotherClient("/share/shareLiked", "{\"share_id\":1}");
        // An address that already has a query keeps its parameter apart from the common ones.
        String listUrl = ShareHelper.appendCommonParams(GalleryConstants.URL_GET_SHARE_LIST + "?last_time=0", main);
        // The list is fetched directly here, not through the screen, and must hold both shares.
        assertEquals(2, JSON.parseObject(new String(get(listUrl), StandardCharsets.UTF_8))
                .getJSONObject("data").getJSONArray("content").size());
        // A share's detail comes back; one the server does not have is a failure.
        final int[] details = new int[2];
        ShareRepository.ShareDetailCallback detailCallback = new ShareRepository.ShareDetailCallback() {
            @Override
            public void onSuccess(ShareDetail detail) {
                details[0]++;
            }

            @Override
            public void onFailure() {
                details[1]++;
            }
        };
        new ShareRepository(main).loadShareDetail(1, detailCallback);
        new ShareRepository(main).loadShareDetail(99, detailCallback);
        // Both loads run asynchronously; waiting for exactly one of each shows that id 1 succeeds
        // and id 99 fails, in either order.
        assertTrue(AppRows.await(phone, 10000, () -> details[0] == 1 && details[1] == 1));
        list.finish();

        // Back on the Me tab the unread message shows its dot; the list shows the like, which opens the shared page.
        assertTrue(phone.runUntil(MainActivity.class, 5000) instanceof MainActivity);
        assertTrue(AppRows.await(phone, 5000, () -> main.findViewById(R.id.iv_msg_tip).getVisibility() == View.VISIBLE));
        main.findViewById(R.id.rl_new_message).performClick();
        MessageActivity messages = (MessageActivity) phone.runUntil(MessageActivity.class, 10000);
        ListView messageRows = messages.findViewById(R.id.list_container);
        assertTrue(AppRows.await(phone, 10000, () -> messageRows.getCount() == 1));
        // performItemClick with the first child fires the list's item listener as a real tap
        // would.
        messageRows.performItemClick(messageRows.getChildAt(0), 0, 0);
        VideoPlayerActivity page = (VideoPlayerActivity) phone.runUntil(VideoPlayerActivity.class, 5000);
        // The liked share's id 1 ends up as the page's query parameter.
        assertEquals("http://m.photogallery.example/share/puzzle?share_id=1", page.getIntent().getStringExtra(VideoPlayerActivity.EXTRA_URI));
        page.finish();
        assertTrue(phone.runUntil(MessageActivity.class, 5000) instanceof MessageActivity);
        messages.finish();

        assertTrue(phone.runUntil(MainActivity.class, 5000) instanceof MainActivity);
        main.findViewById(R.id.rl_share).performClick();
        ShareListActivity list2 = (ShareListActivity) phone.runUntil(ShareListActivity.class, 10000);
        // 3, not 2, because the list count includes a header or footer view; that is also why the
        // adapter is unwrapped from HeaderViewListAdapter before its contents are read.
        assertTrue(AppRows.await(phone, 10000, () -> shareRows(list2).getCount() == 3));
        ShareAdapter adapter = (ShareAdapter) ((HeaderViewListAdapter) shareRows(list2).getAdapter()).getWrappedAdapter();
        // Index 0 holds the share posted second, so the list runs newest first.
        assertEquals("第二次", adapter.getContent(0).share_title);
        assertEquals("第一次", adapter.getContent(1).share_title);
        list2.finish();

        assertTrue(phone.runUntil(MainActivity.class, 5000) instanceof MainActivity);
        main.findViewById(R.id.rl_setting).performClick();
        SettingActivity settings = (SettingActivity) phone.runUntil(SettingActivity.class, 10000);
        assertEquals("版本：1.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        settings.findViewById(R.id.rl_qq_group).performClick();
        assertEquals("123456789", ((ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("群号已复制到剪贴板", lastToast());
        settings.findViewById(R.id.rl_rate_our_app).performClick();
        // peekNextStartedActivity reads the intent the rate row started, leaving it in
        // Robolectric's record.
        Intent rate = shadowOf(settings.getApplication()).peekNextStartedActivity();
        assertEquals("market://details?id=com.cyroren.gallery", rate.getDataString());

        settings.findViewById(R.id.btn_logout).performClick();
        // btn_right on the confirm dialog carries out the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertTrue(phone.runUntil(MainActivity.class, 5000) instanceof MainActivity);
        // Logout clears the stored auth entry, and the same TextView read at the start falls back
        // to 未登录.
        assertEquals("", main.getSharedPreferences("user_auth", Context.MODE_PRIVATE).getString("xkauth", ""));
        assertEquals("未登录", name.getText().toString());
    }
}
