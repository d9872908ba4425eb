/*
 * Checks that ManageSpaceActivity ends itself during creation: create() alone, with no start or
 * resume, already leaves it finishing.
 */
package com.welmevan.ubsService;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageSpaceActivityTest {

    @Test
    public void finishesAtOnce() {
        ManageSpaceActivity activity = Robolectric.buildActivity(ManageSpaceActivity.class).create().get();
        assertTrue(activity.isFinishing());
    }
}
