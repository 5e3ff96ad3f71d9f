/*
 * Email screen host that picks its first content screen from the launch intent and routes toolbar
 * home and send presses through the current ActionTaker.
 */
package com.lorvebex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.lorvebex.android.R;

import actions.ActionTaker;
import app.base.InviteEmailFragment;
import screens.ScreenFactory;
import app.screens.ScreenType;

public class EmailActivity extends HelperContentActivity {

    @Override
    public int getLayoutId(){
        return R.layout.activity_email;
    }

    @Override
    public ActionTaker getInitialActionTaker(){
        Bundle extras = getIntent().getExtras();
        // Any extras select the EmailFragment screen with the nested "fragment_args" bundle, which
        // is null if absent; no extras give InviteEmailFragment.
        if (extras != null) {
            return ScreenFactory.create(ScreenType.EmailFragment, extras.getBundle("fragment_args"));
        }
        return new InviteEmailFragment();
    }
    @Override
    protected void handleIntent(Intent intent) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_email, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            ActionTaker actionTaker = this.actionTaker;
            // Home never reaches super: it is consumed only when an action taker exists and
            // reports isOptionEnabled, otherwise it returns false.
            return actionTaker != null && actionTaker.isOptionEnabled();
        }
        if (id == R.id.action_send) {
            if (!isActive()) return false;
            ActionTaker actionTaker = this.actionTaker;
            if (actionTaker != null) {
                // When keepAlive is false or there is no action taker, send falls through to the
                // parent handler.
                if (actionTaker.keepAlive()) return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
