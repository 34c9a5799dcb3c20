/*
 * Renders the two app-list adapters and the time-window card adapter inside a bare Activity. It
 * checks row text, the fallback icon, view recycling and click positions. show sets the list as
 * content and idles the main looper so that layout has created the child rows before they are
 * read.
 */
package com.melbera.callsms.adapter;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melbera.callsms.R;
import com.melbera.callsms.model.DateTimeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void show(View list) {
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void appListsShowOneRowPerAppWithItsNameAndTheLauncherIconWhileLoading() {
        ArrayList<String> packages = list("org.example.mail", "org.example.chat");
        // The icon path names a file that does not exist in the cache dir, so each row is expected
        // to fall back to the launcher icon.
        String missing = activity.getCacheDir() + "/missing-icon.png";
        ArrayList<String> icons = list(missing, missing);
        ArrayList<String> names = list("Mail", "Chat");
        // Both adapters get the same data and must render it the same way.
        for (BaseAdapter adapter : new BaseAdapter[]{
                new AppList_Adapter(activity, packages, icons, names),
                new AppList_AdapterBack(activity, packages, icons, names)}) {
            ListView listView = new ListView(activity);
            listView.setAdapter(adapter);
            show(listView);

            // Two items give two laid-out rows, in list order.
            assertEquals(2, listView.getChildCount());
            View first = listView.getChildAt(0);
            assertEquals("Mail", text(first, R.id.txtname));
            assertEquals("Chat", text(listView.getChildAt(1), R.id.txtname));
            ImageView logo = (ImageView) first.findViewById(R.id.imglogo);
            assertEquals(R.mipmap.ic_launcher, shadowOf(logo.getDrawable()).getCreatedFromResId());

            // Passing the first row as convertView for position 1 must return that same view and
            // view-holder tag, rebound to the second app's name.
            Object holder = first.getTag();
            View recycled = adapter.getView(1, first, listView);
            assertSame(first, recycled);
            assertSame(holder, recycled.getTag());
            assertEquals("Chat", text(recycled, R.id.txtname));
        }
    }

    @Test
    public void timeWindowCardsShowTheirItemsAndReportClicks() {
        DateTimeListAdapter adapter = new DateTimeListAdapter(activity, new ArrayList<>(Arrays.asList(
                new DateTimeModel("10:00 PM", "7:00 AM", "Mon", "Tue"),
                new DateTimeModel("1:00 PM", "2:00 PM", "Sat", "Sun"))));
        // A one-element array lets the anonymous listener record the position, since a local
        // captured by it must be effectively final.
        final int[] clicked = {-1};
        adapter.setOnItemClickListener(new DateTimeListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clicked[0] = position;
            }
        });
        RecyclerView recyclerView = new RecyclerView(activity);
        // RecyclerView lays out no children without a layout manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        show(recyclerView);

        assertEquals(2, recyclerView.getChildCount());
        View second = recyclerView.getChildAt(1);
        // Only the from fields carry the Time: and Date: prefixes; the to fields show the raw
        // strings.
        assertEquals("Time: 1:00 PM", text(second, R.id.time_from));
        assertEquals("2:00 PM", text(second, R.id.time_to));
        assertEquals("Date: Sat", text(second, R.id.date_from));
        assertEquals("Sun", text(second, R.id.date_to));

        // A click on the second item's card reports position 1 to the registered listener.
        second.findViewById(R.id.card_view).performClick();

        assertEquals(1, clicked[0]);
    }
}
