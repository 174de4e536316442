/*
 * Checks the keyword history store against a Robolectric application context. Twelve keywords are
 * added with rising times, and w0 is added again and given the newest time. The read-back must
 * then hold only the ten newest, while older rows can still be queried, until a clear empties the
 * store.
 */
package com.brilazo.daguzhe.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.brilazo.daguzhe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryStoreTest {

    @Test
    public void keepsTheTenNewestKeywordsAndMovesAReusedOneToTheTop() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("大咕折", context.getString(R.string.app_name));

        HistoryStore store = new HistoryStore(context);
        assertFalse(store.hasHistory("w0"));
        for (int i = 0; i < 12; i++) {
            store.addHistory("w" + i);
            store.updateHistory("w" + i, 1000 + i);
        }
        store.addHistory("w0"); // name is UNIQUE: no second row
        store.updateHistory("w0", 5000);

        List<String> history = store.getHistory();
        // The times run w0=5000, then w11=1011 down to w3=1003; w2 and w1 (1002 and 1001) fall
        // outside the ten, yet hasHistory still finds w1, so the test expects the cap to apply to
        // the read and not to what is stored.
        assertEquals(Arrays.asList("w0", "w11", "w10", "w9", "w8", "w7", "w6", "w5", "w4", "w3"), history);
        assertTrue(store.hasHistory("w1"));

        store.clearHistory();
        assertTrue(store.getHistory().isEmpty());
    }
}
