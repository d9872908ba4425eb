/*
 * Covers the about screen's text and the update download from both AboutUs and LoginActivity
 * against a local server. update points the JVM's HTTP proxy at that server for one click, waits
 * for the toast that ends the download, and restores the system properties. It then checks the
 * closed progress dialog, the install intent with its content URI and read grant, and the file
 * saved under .download. The login test first removes the active network to get the offline toast,
 * then restores it and runs the same check.
 */
package com.welmevan.ubsService.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.Jobs;
import com.welmevan.ubsService.LoginActivity;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/** The about text, and the update downloaded from AboutUs and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {
    private Context context;

    @Before
    public void start() throws Exception {
        context = Jobs.startServer();
    }

    @After
    public void stop() {
        Jobs.stopServer();
    }

    /**
     * Clicks the update button with the stand-in as the HTTP proxy for the APK link; checks the
     * downloaded file, the install request and the closed progress dialog.
     */
    private void update(Activity activity, int button) throws Exception {
        // A clone of all properties is kept so finally can restore them even when the wait fails,
        // and later tests do not inherit the proxy.
        Properties saved = (Properties) System.getProperties().clone();
        // http.proxyHost and http.proxyPort are the JDK's standard proxy properties, so the APK
        // link keeps its host while the request reaches the local port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(Jobs.PORT));
        try {
            ShadowToast.reset();
            activity.findViewById(button).performClick();
            Jobs.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            System.setProperties(saved);
        }
        assertEquals(context.getString(R.string.please_save), ShadowToast.getTextOfLatestToast());
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        Intent install = Jobs.started(activity, Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package lands in the app's data folder under .download, with the file name
        // ApplicationClientsVersion gives.
        File apk = new File(context.getApplicationInfo().dataDir, ".download/"
                + ApplicationClientsVersion.getAPKLocalFileName(context));
        assertEquals("stand-in update package\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        // the installer, another app, reads it through the content URI it is granted
        assertEquals("content", install.getData().getScheme());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Reading through the ContentResolver shows that the URI resolves to the same bytes as the
        // saved file.
        try (InputStream in = context.getContentResolver().openInputStream(install.getData())) {
            assertEquals("stand-in update package\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void showsAboutTextAndDownloadsUpdate() throws Exception {
        MainActivity main = Jobs.superMenu(R.id.nav_about);
        // AboutUs is built from the intent the drawer started, as the app would open it.
        Activity about = Robolectric.buildActivity(AboutUs.class, Jobs.started(main, AboutUs.class.getName())).setup().get();
        assertEquals(ApplicationClientsVersion.getAboutScreenMessage(context),
                ((TextView) about.findViewById(R.id.textView6)).getText().toString());
        update(about, R.id.buttonNewVersion);
    }

    @Test
    public void loginScreenUpdatesOnlyWhenOnline() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The current network is kept and then cleared; with no active network the button only
        // shows the offline toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        login.findViewById(R.id.btn_new_version).performClick();
        assertEquals(context.getString(R.string.internet_not_available), ShadowToast.getTextOfLatestToast());
        // The network is restored so the update can download.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        update(login, R.id.btn_new_version);
    }
}
