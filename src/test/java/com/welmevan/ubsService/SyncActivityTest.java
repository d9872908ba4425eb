/*
 * Runs SyncActivity for a cashier on an activated terminal against a local server and checks what
 * it saved. That covers voucher and EVD products with their denominations, the merchant name in
 * the settings, and image files under the app's .UBS folder. files counts a folder's entries and
 * gives 0 for a missing folder, since File.list returns null then.
 */
package com.welmevan.ubsService;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.welmevan.ubsService.dataAccess.sqllite.DatabaseController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** After login, SyncActivity stores what the server holds for the terminal, then opens main. */
@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {

    @After
    public void tearDown() {
        Jobs.stopServer();
    }

    private static int files(File folder) {
        String[] names = folder.list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void syncStoresProductsDenominationsImagesAndTerminalInfo() throws Exception {
        Context context = Jobs.startServer();
        Jobs.activate(context);
        Jobs.addCashier(context);
        DatabaseController db = DatabaseController.getInstance(context);
        // The sync screen is built from the intent the login gives, as the app itself would open
        // it.
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, Jobs.login("7", "2468")).setup().get();
        File images = new File(context.getApplicationInfo().dataDir, ".UBS");
        // Opening MainActivity is not the end: the poll also waits for product 103's denomination
        // and both EVD denomination images before anything is counted.
        Jobs.started(sync, MainActivity.class.getName());
        Jobs.waitFor(() -> db.getDenomDataByProduct("103").size() == 1 && files(new File(images, ".evddenominations")) == 2);
        assertEquals(3, db.getProductList().size());
        assertEquals(2, db.getDenomDataByProduct("101").size());
        assertEquals(2, db.getEVDProductList().size());
        assertEquals(2, db.getEVDDenomDataByProduct("201").size());
        assertEquals("Corner Shop", db.getSetting().getCode());
        assertEquals(3, files(new File(images, ".products")));
        assertEquals(4, files(new File(images, ".denominations")));
    }
}
