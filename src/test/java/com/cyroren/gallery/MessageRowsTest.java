/*
 * Reuses one message row for a different kind of message and checks that the views set by the
 * first kind are reset. The activity's private messages list and adapter are reached through
 * reflection. The list is swapped between two getView calls, and the row from the first call is
 * passed back as convertView to the second.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cyroren.gallery.activity.MessageActivity;
import com.cyroren.gallery.host.ApiStandIn;
import com.cyroren.gallery.model.MessageList.Data.Content;
import com.cyroren.gallery.service.AlbumManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The message list's rows, each shown in a row the list hands back for reuse. */
@RunWith(RobolectricTestRunner.class)
public class MessageRowsTest {

    @BeforeClass
    public static void startApi() {
        ApiStandIn.start();
    }

    private static Content message(int sourceType, String title) {
        Content content = new Content();
        content.source_type = sourceType;
        content.title = title;
        return content;
    }

    @Test
    public void reusedRowShowsTheTitleOfAShareMessage() throws Exception {
        AlbumManager.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so the list and adapter
        // exist; AlbumManager is given the app context first.
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = messages.findViewById(R.id.list_container);
        Field rowsField = MessageActivity.class.getDeclaredField("messages");
        rowsField.setAccessible(true);
        Field adapterField = MessageActivity.class.getDeclaredField("adapter");
        adapterField.setAccessible(true);
        BaseAdapter adapter = (BaseAdapter) adapterField.get(messages);

        // A like first, then a share message in the same row.
        rowsField.set(messages, Arrays.asList(message(2, "")));
        View row = adapter.getView(0, null, list);
        rowsField.set(messages, Arrays.asList(message(1, "第一次")));
        // Passing row as convertView makes the adapter refill the same view. Whatever the source
        // type 2 message hid or showed must be set again for type 1: the title visible and the
        // heart gone.
        View reused = adapter.getView(0, row, list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.message_title).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.message_heart).getVisibility());
    }
}
