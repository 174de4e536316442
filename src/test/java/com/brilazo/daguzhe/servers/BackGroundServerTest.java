/*
 * Tests that view-history uploads survive a server outage. Opening goods from the home list starts
 * BackGroundServer with the goods id, and the test then runs that service by hand. While the
 * server is down, a failed send leaves the id queued in PrefsHelper's history. The next successful
 * send carries the queued id along with the new one and empties the queue. openGoods is static and
 * package-visible so other tests can reuse it.
 */
package com.brilazo.daguzhe.servers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.brilazo.daguzhe.AppTestCase;
import com.brilazo.daguzhe.MainActivity;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.activitys.DetailActivity;
import com.brilazo.daguzhe.storage.PrefsHelper;
import com.brilazo.stubserver.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class BackGroundServerTest extends AppTestCase {

    /** Opens the goods at this position of the home list and runs the upload it starts; returns its id. */
    static String openGoods(RecyclerView home, int position) {
        Application app = RuntimeEnvironment.getApplication();
        // The view holder at this position must already be laid out; otherwise
        // findViewHolderForAdapterPosition returns null and the click throws.
        home.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_item).performClick();
        startedActivity(DetailActivity.class);
        // The click is expected to start exactly the upload service next; the caller clears
        // earlier started services so this is that intent.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(BackGroundServer.class.getName(), upload.getComponent().getClassName());
        // Services are not run automatically, so the test creates the service and calls
        // onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(BackGroundServer.class, upload).create().startCommand(0, 1);
        return upload.getStringExtra("_view_his");
    }

    @Test
    public void idsQueuedWhileSendingFailsGoWithTheNextOneAndAreClearedOnceSent() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView home = (RecyclerView) main.findViewById(R.id.listview);
        // More than three items guarantees that the positions 1 and 2 used below exist.
        waitUntil("the home goods", () -> home.getAdapter() != null && home.getAdapter().getItemCount() > 3);
        // Services started while MainActivity was set up are dropped, so openGoods reads the
        // upload intent and not one of those.
        shadowOf(app).clearStartedServices();

        takeServerDown();
        String first = openGoods(home, 1);
        waitUntil("the id to be queued", () -> !PrefsHelper.getHistory(app).isEmpty());
        // With the server down, the id must be queued as the only entry.
        assertEquals(Collections.singletonList(first), PrefsHelper.getHistory(app));

        // A fresh server knows no session, so the user signs in again before the next upload.
        server = ApiServer.start();
        signIn();
        String second = openGoods(home, 2);
        // An empty queue means the queued id was sent together with the second one.
        waitUntil("the queue to be sent", () -> PrefsHelper.getHistory(app).isEmpty());
        List<Long> history = server.historyIds("13800138000");
        // The first two recorded ids are compared as sets, so either sending order passes; the
        // list must hold at least two entries.
        assertEquals(new HashSet<>(Arrays.asList(Long.valueOf(first), Long.valueOf(second))), new HashSet<>(history.subList(0, 2)));
    }
}
