package com.brilazo.daguzhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.brilazo.daguzhe.view.navigation.CustomBottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachTabShowsItsOwnScreenAndHidesTheOthers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomBottomNavigationView navigation = (CustomBottomNavigationView) main.findViewById(R.id.design_navigation_view);
        String[] tags = {MainActivity.TAG_RECOMMEND, MainActivity.TAG_CLASS, MainActivity.TAG_NINE_FREE_SHIP,
                MainActivity.TAG_COUPON, MainActivity.TAG_MINE};

        for (int tab = 0; tab < tags.length; tab++) {
            navigation.getChildAt(tab).performClick();
            // idle() runs the queued fragment transaction, so the visibility checks see the
            // switch.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(tab, navigation.getCurrenSelect());
            // Only tabs up to the current one are checked, since each of those has been visited.
            // Each must have a fragment under its tag, visible only for the selected tab.
            for (int other = 0; other <= tab; other++) {
                Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tags[other]);
                assertNotNull(tags[other], fragment);
                assertEquals(tags[other], other == tab, fragment.isVisible());
            }
        }
        // back on another tab returns to the home tab
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, navigation.getCurrenSelect());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_RECOMMEND).isVisible());
        // Returning to the home tab must not also finish the activity.
        assertFalse(main.isFinishing());
    }
}
