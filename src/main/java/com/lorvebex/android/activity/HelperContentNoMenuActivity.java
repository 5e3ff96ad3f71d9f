/*
 * Returning false from onCreateOptionsMenu keeps this activity from showing an options menu.
 */
package com.lorvebex.android.activity;

import android.view.Menu;

public class HelperContentNoMenuActivity extends HelperContentActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
