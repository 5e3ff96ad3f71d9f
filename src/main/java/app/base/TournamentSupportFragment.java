/*
 * ListFragment-based variant of the tournament screen base that binds to its host activity or
 * parent fragment, registers with the host picked by usesDialogController and usesListController,
 * restores two flags from the host's saved state and shows a progress dialog. onActivityCreated
 * runs binding, action bar and toolbar setup, state restore, optional dialog reopening and
 * registration, in that order. onDestroyView reverses the registration and clears every host
 * reference. Attaching does not load the tournament here; it is first loaded in initFromState.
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
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;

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

public abstract class TournamentSupportFragment<FT extends BaseFlags> extends ListFragment
		implements ActionTaker
{
	protected Tournament tournament;
	protected ActivityCallbacks controller;

	private ListScreen dialogController;
	private TabbedHost listController;
	private ActionTakerHost parentController;

	protected String title;

	protected ProgressDialog progressDialog;

	private int pendingMessageRes;
	private boolean dialogShowing = false;
    protected boolean retainState = true;
	private boolean dialogSuppressed = false;

	protected boolean started = true;
	protected boolean stopped = false;

	protected UserPreferences loadingState = new UserPreferences();

	/**
	 * The returned flags are what the host stores for this screen; loadStateFromHost fetches them
	 * later and restoreState copies them back into dialogShowing and retainState.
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
	 * Default answers for the ActionTaker contract: queries return false and callbacks are empty,
	 * so subclasses override only what they react to.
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

	protected void onRestart() {
	}

	protected void restoreState(BaseFlags aState) {
		if (aState == null) {
			return;
		}
		dialogShowing = aState.primary;
		retainState = aState.secondary;
	}

	@Override
	public abstract ScreenType getFragmentType();

	/**
	 * Together these choose the host: dialog controller if the first is true, else the tabbed list
	 * host, else the parent fragment. The same choice is repeated in bindController,
	 * dispatchController and onDestroyView so that registration and removal match.
	 */
	public boolean usesDialogController() {
		return true;
	}

	public boolean usesListController() {
		return true;
	}

	/**
	 * Rebinds on every attach but re-registers only while a view exists, since created is true
	 * only between onActivityCreated and onDestroyView.
	 */
	protected void attachController() {
		bindController();

		if (created)
			dispatchController();
	}

	@Override
	public void setTournament(Tournament aTournament) {
		tournament = aTournament;
	}

	@Override
    public void setArgs(Bundle value) {
        setArguments(value);
    }

	/**
	 * Adds the screen type to the fragment's own arguments bundle when present, else to a new
	 * bundle holding only that entry.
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
		MenuItem item = menu.findItem(R.id.action_settings);

		if (item != null)   {
			item.setVisible(true);
		}
    }

	/**
	 * The controller is bound first because the action bar, toolbar and saved state are all
	 * reached through it. Flags are restored before the dialogShowing check so an interrupted
	 * dialog reappears, and registration comes last.
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		bindController();

		stopped = false;
		configureActionBar();
		setupToolbar();

		initFromState(loadStateFromHost());

		applyActionBarTitle();

		if (dialogShowing)
			showLoadingDialog();

		dispatchController();

		// Set after dispatching and cleared in onDestroyView, so only a later attach while the
		// view exists re-dispatches.
		created = true;
    }

	/**
	 * Null while unbound; otherwise the state the host keeps under this class's simple name.
	 */
	protected BaseFlags loadStateFromHost() {
		final ActivityHost controller_ = this.controller;
		if (controller_ == null) return null;
		return controller_.getSavedState(getName());
	}

	/**
	 * The tournament is resolved before flags are applied; a null state keeps the field defaults.
	 */
	protected void initFromState(BaseFlags aState) {
		tournament = loadTournament();

		if (aState != null)
			restoreState(aState);
	}

	@Override
    public void onDestroyView() {
		// dialogShowing is kept, so onActivityCreated shows the dialog again for the new view.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// Skipped when the controller was never bound, since the host fields would then be null
		// too.
		if (controller!=null) {
			if (usesDialogController()) {
				dialogController.clearActionTaker(this);
			} else {
				if (usesListController())
					this.listController.removeActionTaker(this, getRetryCount());
				else
					this.parentController.clearActionTaker(this, getRetryCount());
			}
		}

		created = false;

		controller = null;
		dialogController = null;
		listController = null;
		parentController = null;

        super.onDestroyView();
    }

    protected boolean created;

    public int getRetryCount() {
        return 0;
    }

	/**
	 * started becomes false here, so only onStart calls after the first one reach onRestart.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		readTitle(getArguments());
		started = false;
    }

	protected abstract int getLayoutRes();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup newParent, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutRes(), newParent, false);
	}

	@Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
		attachController();
    }

	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
		attachController();
    }

	/**
	 * Non-back keys are reported as unhandled; the back key defers to onBackPressedHandled, false
	 * by default.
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
	 * Casting a null activity yields a null controller without an exception, while an activity of
	 * the wrong type raises a ClassCastException carrying its description. The parent fragment is
	 * cast only for the third host branch.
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

	/**
	 * Tries the cached field, the host, then the database by "tournament_id". The Long.MIN_VALUE
	 * default makes a missing id negative, so no query runs. A database miss stores null, and the
	 * next call repeats the search.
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

	protected void readTitle(Bundle arguments) {
		if (arguments != null) {
			title = arguments.getString("title");
		}
	}

	/**
	 * createDefaultState must not return null, because both flags are assigned on its result.
	 */
	protected BaseFlags createState() {
		BaseFlags aState = createDefaultState();
		aState.primary = dialogShowing;
		aState.secondary = retainState;
		return aState;
	}

	protected abstract BaseFlags createDefaultState();

	protected void dispatchController() {
		if (usesDialogController()) {
			dialogController.setActionTaker(this);
		} else if (usesListController()) {
			listController.addActionTaker(this, getRetryCount());
		} else {
			parentController.setActionTaker(this, getRetryCount());
		}
	}

	/**
	 * A null action bar, for example before binding, is returned unchanged and nothing is
	 * configured.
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

	protected String getDialogTitle() {
		return title;
	}

	public void applyActionBarTitle() {
        final ActionBar actionBar = getActionBarOrNull();
        final String title = getDialogTitle();
		if (actionBar != null) {
            actionBar.setTitle(title);
        }
	}

	/**
	 * getToolbar needs a bound controller. Any spinner_frame child is removed from the toolbar
	 * before colors and the home icon are set.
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


	/**
	 * Serves as the saved-state key in loadStateFromHost.
	 */
	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

    public ListScreen getDialogController() {
		return this.dialogController;
	}

	public TabbedHost getListController() {
		return this.listController;
	}


    /**
     * Leaves dialogShowing unchanged when no dialog is showing.
     */
    public void dismissDialog() {
		if (progressDialog!=null && progressDialog.isShowing()) {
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
     * Uses the application's resources rather than the fragment's context.
     */
    protected String resolveString(int r) {
		return FDApplication.getInstance().getResources().getString(r);

	}

    /**
     * Does nothing while dialogSuppressed is set. Each call otherwise shows a fresh indeterminate
     * dialog on the activity, with an empty title and the given message, after dismissing a
     * visible one. It then records dialogShowing for getState.
     */
    public void showDialog(int i) {
		if (dialogSuppressed) {
			return;
		}
		pendingMessageRes = i;

		if (progressDialog != null) {
			if (!progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(getActivity(),
						"",
						resolveString(i),
						true);
			} else {
				progressDialog.dismiss();
				progressDialog = ProgressDialog.show(getActivity(),
						"",
						resolveString(i),
						true);
			}
		} else {
			progressDialog = ProgressDialog.show(getActivity(),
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
	 * Reuses the stored dialog object when present, otherwise creates one with the default
	 * message.
	 */
	public void showDialogIfNeeded() {
		if (dialogSuppressed) {
			return;
		}
		if (progressDialog!=null) {
			progressDialog.show();
		} else {
			showLoadingDialog();
		}
	}

}
