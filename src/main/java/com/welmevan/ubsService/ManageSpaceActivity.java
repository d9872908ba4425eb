/*
 * Closes itself as soon as it is created, so opening it shows nothing.
 */
package com.welmevan.ubsService;

import android.app.Activity;
import android.os.Bundle;

public class ManageSpaceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();

    }
}
