package com.welmevan.ubsService;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// MyApplication is not built yet (README): the plain Application stands in until it is.
@Config(application = android.app.Application.class)
public class ManageSpaceActivityTest {

    @Test
    public void finishesAtOnce() {
        ManageSpaceActivity activity = Robolectric.buildActivity(ManageSpaceActivity.class).create().get();
        assertTrue(activity.isFinishing());
    }
}
