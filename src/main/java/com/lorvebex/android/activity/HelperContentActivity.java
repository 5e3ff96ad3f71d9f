/*
 * ContentActivity variant that skips user-data download, home-on-back and caching, and lets the
 * current ActionTaker intercept home before opening home content.
 */
package com.lorvebex.android.activity;

import actions.ActionTaker;
import app.navigation.TournamentNavigator;

public class HelperContentActivity extends ContentActivity {

    @Override
    protected void downloadUserData(){

    }

    @Override
    protected boolean isHomeOnBackEnabled() {
        return false;
    }

    protected boolean isCachingEnabled(){
        return false;
    }

    @Override
    public boolean showHome(boolean fromBack) {
        if (!isActive()) return false;
        // A back-triggered call skips the action taker and always opens home.
        if (!fromBack) {
            ActionTaker actionTaker = this.actionTaker;
            if (actionTaker != null)
            if (actionTaker.isOptionEnabled()) return true;
        }
        TournamentNavigator.openHomeContent(this);
        return true;
    }

}
