package com.welmevan.ubsService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as the device would: the e-voucher server stand-in on this machine, the app's
 * server settings pointed at it, then the manifest's launcher activity. Prints the texts on the
 * screen and saves it as start-screen.png in the build folder (target/). Run by the README's start
 * command; the normal test run leaves it out (its name ends in no "Test").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = Jobs.startServer();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        System.out.println("App " + context.getPackageName() + ", screen " + screen.getSimpleName()
                + ", server stand-in on 127.0.0.1:" + Jobs.PORT);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        File png = Jobs.screenshot(activity, "start-screen");
        System.out.println("Saved " + png.getAbsolutePath());
        Jobs.stopServer();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0)
                System.out.println("  " + text);
            else if (hint != null && hint.length() > 0)
                System.out.println("  [" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
