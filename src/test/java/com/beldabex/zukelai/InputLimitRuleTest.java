/*
 * Checks two input rules with Robolectric. Util.isMobile must accept the listed eleven-digit
 * numbers and reject null, empty, wrong-length, wrong-prefix, non-digit, plus-prefixed or
 * space-led input. The application's picture-path list must hold at most four entries. The picture
 * test keeps the list returned by getPicPath and checks every add, remove and clean on that same
 * object.
 */
package com.beldabex.zukelai;

import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * 手机号校验与最多4张图片的规则
 */
@RunWith(RobolectricTestRunner.class)
public class InputLimitRuleTest {

    @Test
    public void isMobileAcceptsOnlyElevenDigitMainlandNumbers() {
        for (String good : new String[]{"13800138000", "15912345678", "18600001111", "17012345678", "14712345678"}) {
            assertTrue(good, Util.isMobile(good));
        }
        for (String bad : new String[]{null, "", "12345678901", "1380013800", "138001380001", "23800138000",
                "1380013800a", "+8613800138000", " 13800138000"}) {
            assertFalse(String.valueOf(bad), Util.isMobile(bad));
        }
        // The expected mask keeps the first three and last four digits and puts four asterisks in
        // between.
        assertEquals("138****8000", Util.hideSomeMobilePhoneNumber("13800138000"));
    }

    @Test
    public void noMoreThanFourPictures() {
        ZKLApplication app = (ZKLApplication) RuntimeEnvironment.getApplication();
        // The list is emptied first so that the four-slot count starts at zero.
        app.cleanPath();
        ArrayList<String> live = app.getPicPath();
        for (int i = 1; i <= 4; i++) {
            assertTrue(app.addPicPath("/sdcard/DCIM/" + i + ".jpg"));
        }
        assertFalse(app.addPicPath("/sdcard/DCIM/5.jpg"));
        // Adding a path that is already present still returns true while the list is full, and the
        // next assertion shows that no duplicate was appended.
        assertTrue(app.addPicPath("/sdcard/DCIM/2.jpg"));
        assertEquals(Arrays.asList("/sdcard/DCIM/1.jpg", "/sdcard/DCIM/2.jpg", "/sdcard/DCIM/3.jpg", "/sdcard/DCIM/4.jpg"), live);

        app.removePicPath("/sdcard/DCIM/2.jpg");
        // Removal must change the same list instance rather than replace it, or the reference held
        // in live would go stale.
        assertSame(live, app.getPicPath());
        assertEquals(3, live.size());
        assertTrue(app.addPicPath("/sdcard/DCIM/5.jpg"));
        assertEquals(4, live.size());

        app.cleanPath();
        assertTrue(live.isEmpty());
    }
}
