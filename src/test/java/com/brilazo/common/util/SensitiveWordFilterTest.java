/*
 * Builds SensitiveWordFilter from the application context and checks that MATCH_MIN mode finds a
 * listed word inside longer text, both in Chinese and in Latin letters with digits, while a
 * nickname without one passes.
 */
package com.brilazo.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SensitiveWordFilterTest {

    @Test
    public void findsAListedWordInsideANicknameAndPassesACleanOne() {
        SensitiveWordFilter filter = new SensitiveWordFilter(RuntimeEnvironment.getApplication());

        assertTrue(filter.containsSensitive("我是官方管理员小王", SensitiveWordFilter.MATCH_MIN));
        assertTrue(filter.containsSensitive("Admin2024", SensitiveWordFilter.MATCH_MIN));
        assertFalse(filter.containsSensitive("爱逛街的小王", SensitiveWordFilter.MATCH_MIN));
    }
}
