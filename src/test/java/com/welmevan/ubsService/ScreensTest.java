/*
 * Builds the login screen and then, after a cashier with a recent sync signs in, the main screen.
 * For each screen it checks that every view the code looks up is shown, and saves the screen as an
 * image through Jobs.screenshot. The server is started inside the test and stopped in tearDown, so
 * it stops even when an assertion fails.
 */
package com.welmevan.ubsService;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The login and main screens inflate with the views their code looks up, and are drawn for real
 * into login-screen.png and main-screen.png in the build folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    @After
    public void tearDown() {
        Jobs.stopServer();
    }

    @Test
    public void loginAndMainScreensShowTheirViews() throws Exception {
        Context context = Jobs.startServer();
        Jobs.activate(context);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // isShown is true only when the view and every ancestor are visible and attached to a
        // window, which setup() provides.
        for (int id : new int[] {R.id.imageView2, R.id.txt_user_code, R.id.txt_user_password, R.id.btn_signin, R.id.btn_forgot_password, R.id.lang})
            assertTrue(login.findViewById(id).isShown());
        // Prints where the image was saved so it can be found after the run.
        System.out.println("PNG " + Jobs.screenshot(login, "login-screen"));

        Jobs.addCashier(context);
        // The recent sync makes the login lead to MainActivity rather than SyncActivity.
        Jobs.syncedAMinuteAgo(context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.login("7", "2468")).setup().get();
        Jobs.idle();
        for (int id : new int[] {R.id.toolbar, R.id.drawer, R.id.content_frame, R.id.mainScreenID})
            assertTrue(main.findViewById(id).isShown());
        NavigationView navigation = main.findViewById(R.id.navigation_view);
        for (int id : new int[] {R.id.txt_username, R.id.imageView4})
            assertTrue(navigation.getHeaderView(0).findViewById(id) != null);
        System.out.println("PNG " + Jobs.screenshot(main, "main-screen"));
    }
}
