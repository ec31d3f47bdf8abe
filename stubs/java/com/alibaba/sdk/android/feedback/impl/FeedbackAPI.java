// Stand-in for Alibaba feedback 2.x (com.alibaba.sdk.android.feedback): no feedback service here; a plain dialog takes
// the user's messages, and they are kept, with any replies, in the app's files (feedback.json).
package com.alibaba.sdk.android.feedback.impl;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.util.IWxCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FeedbackAPI {

    /**
     * The application and app key are ignored here, while the SDK uses them to set up anonymous
     * feedback.
     */
    public static void initAnnoy(Application application, String appKey) {
    }

    /** Answers the number of kept replies not yet read through the callback, on the main thread. */
    public static void getFeedbackUnreadCount(Context context, String userNick, final IWxCallback callback) {
        // Here userNick is not used and onError is never called, while the SDK asks its feedback
        // service for the count, so failures can arrive through onError.
        JSONArray messages = load(context);
        int unread = 0;
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message.optBoolean("reply") && !message.optBoolean("read")) {
                unread++;
            }
        }
        final int count = unread;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(count));
        }
    }

    /**
     * Opens the feedback dialog: the messages so far (showing them reads the replies) and a box for a new one, which
     * 发送 keeps.
     */
    public static void openFeedbackActivity(final Context context) {
        final JSONArray messages = load(context);
        StringBuilder history = new StringBuilder();
        try {
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                history.append(message.optBoolean("reply") ? "回复：" : "我：").append(message.optString("text")).append('\n');
                message.put("read", true);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        save(context, messages);
        TextView historyView = new TextView(context);
        historyView.setText(history.length() == 0 ? "还没有反馈" : history.toString().trim());
        final EditText input = new EditText(context);
        input.setHint("请写下您的意见或建议");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(historyView);
        layout.addView(input);
        new AlertDialog.Builder(context).setTitle("意见反馈").setView(layout)
                .setPositiveButton("发送", (dialog, which) -> {
                    String text = input.getText().toString().trim();
                    if (!text.isEmpty()) {
                        try {
                            messages.put(new JSONObject().put("text", text).put("time", System.currentTimeMillis()));
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        save(context, messages);
                    }
                })
                .setNegativeButton("关闭", null)
                .show();
    }

    private static File file(Context context) {
        return new File(context.getFilesDir(), "feedback.json");
    }

    private static JSONArray load(Context context) {
        File file = file(context);
        try {
            return file.exists() ? new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void save(Context context, JSONArray messages) {
        try {
            Files.write(file(context).toPath(), messages.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
