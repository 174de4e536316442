/*
 * Pins the rules of two AppUtils string helpers: which 11-digit numbers isPhoneNumber accepts, and
 * how getGbkLength counts characters.
 */
package com.brilazo.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilsTest {

    @Test
    public void acceptsOnlyElevenDigitMainlandMobileNumbers() {
        assertTrue(AppUtils.isPhoneNumber("13812345678"));
        assertTrue(AppUtils.isPhoneNumber("19912345678"));
        // The 12 prefix fails even at 11 digits. Ten digits, twelve digits, a letter and null fail
        // as well.
        assertFalse(AppUtils.isPhoneNumber("12812345678"));
        assertFalse(AppUtils.isPhoneNumber("1381234567"));
        assertFalse(AppUtils.isPhoneNumber("138123456789"));
        assertFalse(AppUtils.isPhoneNumber("1381234567a"));
        assertFalse(AppUtils.isPhoneNumber(null));
    }

    @Test
    public void gbkLengthCountsChineseAsTwoAndAsciiAsOne() {
        assertEquals(0, AppUtils.getGbkLength(""));
        assertEquals(5, AppUtils.getGbkLength("abc12"));
        assertEquals(4, AppUtils.getGbkLength("手机"));
        // The five ASCII letters count one each and the Chinese character counts two, giving 7.
        assertEquals(7, AppUtils.getGbkLength("Phone壳"));
    }
}
