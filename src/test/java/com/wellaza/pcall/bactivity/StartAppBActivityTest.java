/*
 * Checks that StartAppBActivity, taken through create, start and resume with no backend or login,
 * is already finishing afterwards.
 */
package com.wellaza.pcall.bactivity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAppBActivityTest {

    @Test
    public void unsignedBuildClosesAtOnce() {
        StartAppBActivity activity = Robolectric.buildActivity(StartAppBActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
