/*
 * Tests CustomBottomNavigationView on its own, without the app's Application. setUp adds three
 * tabs and sets a listener that records each callback as text. The tests compare that record and
 * each tab label's selected state. Setting the listener already reports tab 0 as selected. A tap
 * on another tab fires selected, a tap on the current tab fires reselected, and setSelecItem moves
 * the selection with no callback at all.
 */
package com.brilazo.daguzhe.view.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import com.brilazo.daguzhe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomBottomNavigationViewTest {
    private CustomBottomNavigationView navigation;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        navigation = new CustomBottomNavigationView(RuntimeEnvironment.getApplication(), null);
        for (String title : new String[] {"推荐", "分类", "我的"}) {
            // All tabs share the same icons and colours; only the titles differ.
            navigation.addItem(title, R.raw.ic_forward_16px, R.raw.ic_backward_16px, Color.RED, Color.GRAY);
        }
        // Items are added before the listener, and the tests expect "selected 0" to be recorded
        // already, so setting the listener reports the current tab.
        navigation.setOnNavavigationClick(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                events.add("selected " + position);
            }

            @Override
            public void onItemReselected(int position) {
                events.add("reselected " + position);
            }
        });
    }

    /**
     * Reads the selected flag of the tv_lable view inside the tab at this position; tab children
     * follow the order in which they were added.
     */
    private boolean isChecked(int position) {
        return navigation.getChildAt(position).findViewById(R.id.tv_lable).isSelected();
    }

    @Test
    public void startsOnTheFirstTabAndSelectsAnotherOnTap() {
        assertEquals(Arrays.asList("selected 0"), events);
        assertTrue(isChecked(0));

        navigation.getChildAt(2).performClick();

        assertEquals(Arrays.asList("selected 0", "selected 2"), events);
        assertEquals(2, navigation.getCurrenSelect());
        assertTrue(isChecked(2));
        assertFalse(isChecked(0));
    }

    @Test
    public void aTapOnTheCurrentTabIsAReselectAndSetSelecItemIsSilent() {
        navigation.getChildAt(0).performClick();
        assertEquals(Arrays.asList("selected 0", "reselected 0"), events);

        navigation.setSelecItem(1);

        // Still only two events, so setSelecItem fired neither callback even though the selection
        // changed.
        assertEquals(2, events.size());
        assertEquals(1, navigation.getCurrenSelect());
        assertTrue(isChecked(1));
        assertFalse(isChecked(0));
    }
}
