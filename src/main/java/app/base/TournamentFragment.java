/*
 * Base Android fragment for tournament screens that binds to its host activity, registers with one
 * of three hosts, restores a saved pair of flags and manages a modal progress dialog. On attach
 * and in onActivityCreated, bindController casts the activity (or parent fragment) to the host
 * picked by usesDialogController and usesListController. dispatchController then registers this
 * fragment with that same host, and onDestroyView unregisters it through the same choice and drops
 * every host reference. The tournament comes from the field, the host, or a "tournament_id"
 * argument looked up in the Room database, in that order. getState and restoreState carry
 * dialogShowing and retainState across view recreation through the host's saved state.
 */
package app.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import app.model.BaseFlags;
import app.leaderboard.responses.RemoteTask;

import actions.ActionTaker;
import actions.ActionTakerHost;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.room.FDRoomDatabase;
import com.lorvebex.android.utils.ToolbarHelper;

import app.host.ActivityCallbacks;
import app.host.ActivityHost;
import app.host.ListScreen;
import app.host.TabbedHost;

import app.screens.ScreenType;

import w7.UserPreferences;

import java.util.Objects;

public abstract class TournamentFragment<FT extends BaseFlags> extends Fragment
		implements ActionTaker
{
	public Tournament tournament;
	protected ActivityCallbacks controller;

	private ListScreen dialogController;
	private TabbedHost listController;
	private ActionTakerHost parentController;

	protected String title;

	protected ProgressDialog progressDialog;

    protected int pendingCount;
	private int pendingMessageRes;
	private boolean dialogShowing = false;
    protected boolean retainState = true;
	private boolean dialogSuppressed = false;

	protected boolean started = true;
	protected boolean stopped = false;

	protected UserPreferences loadingState = new UserPreferences();


	/**
	 * Copies the two flags into whatever createState produced, falling back to a bare BaseFlags.
	 * The host later hands this object back through loadStateFromHost, and restoreState reads the
	 * flags into the same fields.
	 */
	@Override
	public BaseFlags getState() {
		BaseFlags preferences;
		BaseFlags createState = createState();
		preferences = createState;
		if (createState == null) {
			preferences = new BaseFlags();
		}

		preferences.primary = this.dialogShowing;
		preferences.secondary = this.retainState;
		return preferences;
	}

	/**
	 * Defaults for the ActionTaker callbacks: flag queries answer false and event hooks do
	 * nothing, so a subclass overrides only the ones it handles.
	 */
	@Override
	public boolean isEnabledFlag() {
		return false;
	}

	@Override
	public boolean isOptionEnabled() {
		return false;
	}

	@Override
	public void onFragmentEvent(DialogFragment fragmentManager, Object obj) {
	}

	@Override
	public void onFragmentTag(DialogFragment fragmentManager, String str) {
	}

	@Override
	public void onFragmentChanged(DialogFragment fragmentManager, int i) {
	}

	@Override
	public void onFragmentRecreate(DialogFragment fragmentManager, String str, long j) {
	}

	@Override
	public void onFragmentAdded(DialogFragment fragmentManager) {
	}

	@Override
	public void onFragmentRemoved(DialogFragment fragmentManager) {
	}

	@Override
	public void onFragmentToggled(DialogFragment fragmentManager, boolean z) {
	}

	@Override
	public boolean keepAlive() {
		return false;
	}

	@Override
	public void onVisibilityChanged(boolean z) {
	}

	@Override
	public void onResult(ActivityResult activityResult) {
	}

	@Override
	public void onResultWithIntent(boolean z, Intent intent) {
	}

	@Override
	public void onTitleChanged(String str) {
	}

	@Override
	public void onEvent(RemoteTask remoteTask) {
	}

	@Override
	public boolean isRetained() {
		return false;
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public boolean isBackEnabled() {
		return false;
	}

	@Override
	public Fragment asFragment() {
		return this;
	}

	/**
	 * Used as the key for the host's saved state, so all instances of one class share a single
	 * entry.
	 */
	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	protected abstract int getLayoutRes();

	@Override
	public abstract ScreenType getFragmentType();

	protected abstract BaseFlags createDefaultState();



	/**
	 * These two switches pick the host in bindController, dispatchController and onDestroyView:
	 * the dialog controller first, else the tabbed list host, else the parent fragment. With both
	 * defaults left true, the dialog controller is used.
	 */
	public boolean usesDialogController() {
		return true;
	}

	public boolean usesListController() {
		return true;
	}

	/**
	 * Loads the tournament before restoring flags; a null state leaves dialogShowing and
	 * retainState at their current values.
	 */
	protected void initFromState(BaseFlags aState) {
		tournament = loadTournament();

		BaseFlags savedState = aState;
		if (savedState != null)
			restoreState(savedState);
	}

	protected void restoreState(BaseFlags aState) {
		if (aState == null) {
			return;
		}
		dialogShowing = aState.primary;
		retainState = aState.secondary;
	}

	@Override
	public void setTournament(Tournament aTournament) {
		tournament = aTournament;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		attachController();
	}

	/**
	 * Binds the host and registers again only if the view is already set up (created), then tries
	 * to fill the tournament cache from the newly bound host.
	 */
	public void attachController() {
		bindController();

		if (created)
			dispatchController();

		loadTournament();
	}

	@Override
    public void setArgs(Bundle value) {
        setArguments(value);
    }

	/**
	 * When the fragment has arguments, the screen type is written into that same bundle and it is
	 * returned. With no arguments, a fresh bundle holding only the type is returned.
	 */
	@Override
	public Bundle getArgumentsBundle() {
		Bundle bundle = getArguments();
		if (bundle==null) bundle = new Bundle();
		bundle.putSerializable("fragment_type", getFragmentType());
		return bundle;
	}

	@Override
    public void onPrepareOptionsMenu(Menu menu) {
		final MenuItem item = menu.findItem(R.id.action_settings);

		if (item != null)   {
			item.setVisible(true);
		}
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		// Order matters here. The controller must be bound before the action bar and toolbar are
		// read through it, and saved flags must be restored before dialogShowing is checked, so a
		// dialog that was open before the view was destroyed is shown again.
		bindController();

		stopped = false;
		configureActionBar();
		setupToolbar();

		initFromState(loadStateFromHost());

		applyActionBarTitle();

		if (dialogShowing)
			showLoadingDialog();

		dispatchController();

		// Set after dispatching and cleared in onDestroyView, so attachController only
		// re-dispatches on an attach while the view exists.
		created = true;
    }

	/**
	 * Unregisters through the same host branch that dispatchController used, while the host
	 * references are still set. Dismissing the dialog leaves dialogShowing as it was, so the next
	 * view can reopen it.
	 */
	@Override
    public void onDestroyView() {
		if (controller != null) {
			if (usesDialogController()) {
				dialogController.clearActionTaker(this);
			} else if (usesListController()) {
				this.listController.removeActionTaker(this, getRetryCount());
			} else {
				this.parentController.clearActionTaker(this, getRetryCount());
			}
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		created = false;

		controller = null;
		dialogController = null;
		listController = null;
		parentController = null;

        super.onDestroyView();
    }

    protected boolean created;

    /**
     * Clearing started here lets the first onStart after creation just set it again, while each
     * later onStart calls onRestart. For example, create, start, stop, start gives exactly one
     * onRestart call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		readTitle(getArguments());

		started = false;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup newParent, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutRes(), newParent, false);
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
		attachController();
    }

	/**
	 * Only the back key is forwarded; onBackPressedHandled returns false unless a subclass
	 * consumes it.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return onBackPressedHandled();
		}
		return false;
    }

	protected boolean onBackPressedHandled() {
		return false;
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
    public void onStart() {
        super.onStart();
		if (started) {
			onRestart();
		} else {
			started = true;
		}
    }

	@Override
	public void onStopped () {
		stopped = true;
	}

	/**
	 * A null activity casts without error and leaves controller null. A non-null activity lacking
	 * the host interface raises ClassCastException naming that activity. The parent fragment is
	 * bound only when neither the dialog host nor the list host is used.
	 */
	protected void bindController() {
		try {
			this.controller = (ActivityCallbacks) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " ISingleFragmentController<FT>");
		}

		if (usesDialogController()) {
			dialogController = (ListScreen) controller;
		} else {
			listController = (TabbedHost)controller;
			if (!usesListController())
				parentController = (ActionTakerHost) getParentFragment();
		}
	}

	protected void onRestart() {
	}

	/**
	 * Returns null before binding; otherwise asks the host for the state saved under getName.
	 */
	protected BaseFlags loadStateFromHost() {
		final ActivityHost controller_ = this.controller;
		if (controller_ == null) return null;
		return controller_.getSavedState(getName());
	}

	/**
	 * Lookup order is cached field, then host tournament, then database by argument id. A missing
	 * "tournament_id" reads as Long.MIN_VALUE and is skipped, so only ids of zero or more reach
	 * findById. For example, an argument of 12 queries id 12 and caches the row. A null result
	 * leaves the field null, so the next call searches again.
	 */
	public Tournament loadTournament() {
		if (tournament != null)
			return tournament;

		ActivityCallbacks controller_ = controller;

		if (controller_ != null) {
			tournament = controller_.getTournament();

			if (tournament != null)
				return tournament;
		}

		Bundle args = getArguments();
		if (args != null) {
			final long tournamentId = args.getLong("tournament_id", Long.MIN_VALUE);
			if (tournamentId >= 0L) {
				return tournament = FDRoomDatabase.Companion.getInstance().getSecondaryDao().findById(tournamentId);
			}
		}

		return null;
	}

	/**
	 * Throws NullPointerException when every source tried by loadTournament comes up empty.
	 */
	public Tournament requireTournament2() {
		return Objects.requireNonNull(loadTournament());
	}

	protected void readTitle(Bundle arguments) {
		if (arguments != null) {
			title = arguments.getString("title");
		}
	}

	/**
	 * Requires createDefaultState to return a non-null object, since the flags are written
	 * straight into it.
	 */
	protected BaseFlags createState() {
		BaseFlags aState = createDefaultState();
		aState.primary = dialogShowing;
		aState.secondary = retainState;
		return aState;
	}

	protected void dispatchController() {
		if (usesDialogController()) {
			dialogController.setActionTaker(this);
		} else if (usesListController()) {
			listController.addActionTaker(this, getRetryCount());
		} else {
			parentController.setActionTaker(this, getRetryCount());
		}
	}

	public int getRetryCount() {
		return 0;
	}

	/**
	 * Does nothing before the host is bound, because getActionBarOrNull then returns null.
	 */
	protected ActionBar configureActionBar() {
		final ActionBar actionBar = getActionBarOrNull();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
		}
		return actionBar;
	}

	public ActionBar getActionBarOrNull() {
		final ActivityHost controller_ = controller;
		return (controller_ != null) ? controller_.activity().getSupportActionBar() : null;
	}

	protected CharSequence getDialogTitle() {
		return title;
	}

	public void applyActionBarTitle() {
        final ActionBar actionBar = getActionBarOrNull();
        final CharSequence title = getDialogTitle();
		if (actionBar != null) {
            actionBar.setTitle(title);
        }
	}

	/**
	 * Needs a bound controller, because getToolbar dereferences it. The spinner_frame view is
	 * removed from the toolbar before colors and the home icon are applied.
	 */
	protected Toolbar setupToolbar() {
		final Toolbar theToolbar = getToolbar();
		if (theToolbar != null) {
			View button = theToolbar.findViewById(R.id.spinner_frame);
			if (button != null) {
				theToolbar.removeView(button);
			}
			applyToolbarColors(theToolbar);
			setHomeIcon(theToolbar);
		}
		return theToolbar;
	}

    public ListScreen getDialogController() {
		return this.dialogController;
	}

	public TabbedHost getListController() {
		return this.listController;
	}

    /**
     * dialogShowing is cleared only when a dialog was actually visible; with no visible dialog
     * nothing changes.
     */
    public void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			dialogShowing = false;
		}
	}

    public void showLoadingDialog() {
		showDialog(getDialogMessageRes());
	}

	protected int getDialogMessageRes() {
		return R.string.dialog_please_wait;
	}

    /**
     * Reads from the application's resources, so it does not depend on the fragment being
     * attached.
     */
    protected String resolveString(int r) {
		return FDApplication.getInstance().getResources().getString(r);

	}

	/**
	 * Returns without any change while dialogSuppressed is set. Otherwise a visible dialog is
	 * dismissed first, and in every branch a new indeterminate DialogTheme dialog with an empty
	 * title and the resolved message replaces the field. dialogShowing is then set so that
	 * getState saves it.
	 */
	public void showDialog(int i) {
		if (dialogSuppressed) {
			return;
		}
		pendingMessageRes = i;

		if (progressDialog != null) {
			if (!progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(new ContextThemeWrapper(getActivity(), R.style.DialogTheme),
						"",
						resolveString(i),
						true);
			} else {
				progressDialog.dismiss();
				progressDialog = ProgressDialog.show(new ContextThemeWrapper(getActivity(), R.style.DialogTheme),
						"",
						resolveString(i),
						true);
			}
		} else {
			progressDialog = ProgressDialog.show(new ContextThemeWrapper(getActivity(), R.style.DialogTheme),
					"",
					resolveString(i),
					true);
		}


		dialogShowing = true;
	}

	public Toolbar getToolbar() {
		return controller.getToolbar();
	}

	public void applyToolbarColors(final Toolbar toolbar) {
		ToolbarHelper.applyColors(toolbar, ContextCompat.getColor(getActivity(), R.color.white_shaded), ContextCompat.getColor(getActivity(), R.color.status_bar));
	}

	public void setHomeIcon(Toolbar component) {
		component.setNavigationIcon(R.drawable.ic_home_black_24dp);
	}

	/**
	 * Re-shows the existing dialog object if there is one; otherwise builds a new one with the
	 * default please-wait message.
	 */
	public void showDialogIfNeeded() {
		if (dialogSuppressed) {
			return;
		}
		if (progressDialog != null) {
			progressDialog.show();
		} else {
			showLoadingDialog();
		}
	}

}
