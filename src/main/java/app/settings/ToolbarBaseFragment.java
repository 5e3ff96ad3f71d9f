/*
 * Base for TournamentSupportFragment screens with a toolbar showing an up button instead of the
 * settings menu entry. It opts into the options menu so onPrepareOptionsMenu runs and hides
 * action_settings, and it turns on home-as-up in configureActionBar. isOptionEnabled sends a back
 * press to controller and returns false only when there is none.
 */
package app.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.base.TournamentSupportFragment;
import app.model.BaseFlags;

import com.lorvebex.android.R;
import com.lorvebex.android.utils.ToolbarHelper;

import app.host.ActivityCallbacks;

public abstract class ToolbarBaseFragment<FT extends BaseFlags> extends TournamentSupportFragment<FT> {
  @Override
  public void setHomeIcon(Toolbar toolbar) {
    ToolbarHelper.setup(getActivity(), toolbar);
  }

  @Override
  public void applyToolbarColors(Toolbar toolbar) {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without this call, onPrepareOptionsMenu is not invoked for this fragment, and the settings
    // item would stay visible.
    setHasOptionsMenu(true);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    MenuItem item = menu.findItem(R.id.action_settings);
    if (item != null) {
      item.setVisible(false);
    }
  }

  @Override
  protected ActionBar configureActionBar() {
    ActionBar actionBar = getActionBarOrNull();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayUseLogoEnabled(true);
    }
    return actionBar;
  }

  @Override
  public boolean isOptionEnabled() {
    ActivityCallbacks cb = controller;
    if (cb != null) {
      cb.onBackPressed();
      return true;
    }
    return false;
  }
}
