/*
 * Lists the user's submitted entries from a content provider query and refreshes them through
 * SyncAdapter2. A CursorLoader with id 1 reads rows with submitted = 1, newest timestamp first,
 * and hands the cursor to a PendingSubmissionAdapter. When the first load finds no rows, it
 * requests a submissions sync once and keeps the progress bar showing. When the sync result
 * arrives through onResultWithIntent the loader restarts, and a second empty result shows the
 * empty view. Pull-to-refresh also requests a submissions sync, and a click opens either the
 * marketplace submission or the submission details screen.
 */
package app.base;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.PendingSubmissionAdapter;
import app.model.BaseFlags;
import app.navigation.TournamentNavigator;
import app.screens.ScreenType;
import app.sync.SyncAdapter2;

import com.lorvebex.android.R;
import com.lorvebex.android.provider.ProviderContract;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.Logs;
import com.lorvebex.android.utils.ToolbarHelper;
import com.orhanobut.logger.Logger;

public class MySubmissionsFragment extends TournamentListFragment<BaseFlags> implements LoaderManager.LoaderCallbacks<Cursor>,
        PendingSubmissionAdapter.OnSubmissionClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = Logs.tagFor(MySubmissionsFragment.class);

    /**
     * Set when the first empty load triggers a sync; together with the state's tried flag it
     * decides whether an empty cursor means there is truly nothing to show.
     */
    boolean hasFetched = false;
    private PendingSubmissionAdapter adapter;
    private View progressBar;
    private SwipeRefreshLayout swipeRefresh;

    public static String getScreenName() {
        return "MySubmissionsFragment";
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void showOfflineMessage() {
        emptyView.setText(R.string.error_not_online_pull_to_refresh);
    }

    private void showEmptyMessage() {
        emptyView.setText(R.string.list_no_items);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.v(TAG , "onLoadFinished");
        Uri uri = ProviderContract.SubmissionWrapperColumns.CONTENT_URI;
        swipeRefresh.setRefreshing(false);

        // The empty text is chosen before the cursor is examined, so it is already in place if the
        // empty view is shown.
        if(!AppUtils.isNetworkAvailable()){
            showOfflineMessage();
        }else{
            showEmptyMessage();
        }
        if (cursor == null) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (cursor.getCount() == 0) {
                // Example: on the first empty load both flags are false, so a sync is requested
                // and the spinner stays; after the sync restarts the loader, an empty cursor with
                // both flags true shows the empty view. The state flag lives in the loading state,
                // while hasFetched belongs to this instance.
                if (hasFetched && loadingState.isTriedToDownloadApiSubmissions()) {
                    hideProgress();
                    showEmpty();
                } else {
                    loadingState.setTriedToDownloadApiSubmissions(true);
                    hasFetched = true;
                    showProgress();
                    SyncAdapter2.requestMySubmissionsRefresh(getActivity());
                }
            } else {
                hideProgress();
                showList();
            }
            // The cursor is swapped in for every non-null result, including empty ones.
            adapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        Log.v(TAG, "onLoaderReset");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // The sort clause names the submission_wrappers table, so it must match a column that the
        // union URI's query exposes.
        Uri uri = ProviderContract.ApiSubmissionColumns.buildUnionUri();
        return new CursorLoader(getActivity(), uri, null, "submitted = 1",
                null, " submission_wrappers.timestamp DESC ") {
            @Override
            protected void onStartLoading() {
                Log.v(TAG , "onStartLoading");
                // Before the first load, or while the list is empty, the list is shown with the
                // progress bar over it.
                if (adapter == null || adapter.getItemCount() == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    showList();
                }
                super.onStartLoading();
            }
        };
    }

    @Override
    protected BaseFlags createDefaultState() {
        return new BaseFlags();
    }

    @Override
    protected CharSequence getDialogTitle() {
        return ToolbarHelper.getSubmissionsTitle();
    }

    @Override
    public void onResultWithIntent(boolean isSuccess, Intent intent){
        if(controller == null)
            return;
        if(!controller.isReady())
            return;
        // Only syncs of submissions from the API or of everything restart the loader; every other
        // sync type only notifies the adapter below.
        if(intent.getSerializableExtra("sync_type") ==
                SyncAdapter2.SyncType.MySubmissionsFromApiOnly || intent.getSerializableExtra("sync_type")
                == SyncAdapter2.SyncType.Everything){
            swipeRefresh.setRefreshing(false);
            // restartLoader with id 1, the same id initLoader used, discards the previous query,
            // so the new rows reach onLoadFinished.
            LoaderManager.getInstance(this).restartLoader(1, null, this);
        }
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_recyclerview;
    }

    @Override
    public void onSubmissionClick2(String submissionWrapperStr, boolean isMarketplace) {
        Logger.d("onSubmissionClick() with submissionWrapperStr = %s", "" + submissionWrapperStr);
        // Marketplace items open the API submission screen and all others open the details screen,
        // both given the same wrapper string.
        if(isMarketplace)
            TournamentNavigator.openApiSubmission(getDialogController(),
                    submissionWrapperStr);
        else
            TournamentNavigator.openSubmissionDetails(getDialogController(),  submissionWrapperStr);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            // Reloads each time the screen becomes visible.
            LoaderManager.getInstance(this).restartLoader(1, null, this);
        }
    }

    @Override
    public boolean isBackEnabled() {
        // Requests a full sync with a null extra argument and returns true.
        SyncAdapter2.requestRefresh(getActivity(), null);
        return true;
    }

    @Override
    protected void initFromState(BaseFlags loadingState) {
        super.initFromState(loadingState);
        progressBar = getView().findViewById(R.id.progress_bar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PendingSubmissionAdapter(getActivity(),
                null, this);
        recyclerView.setAdapter(adapter);
        swipeRefresh =
                (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.primary_dark, R.color.accent, R.color.aqua);
        swipeRefresh.setOnRefreshListener(this);
        // Starts loader 1 with this fragment as its callbacks; later reloads use restartLoader
        // with the same id.
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    @Override
    public void onRefresh() {

        SyncAdapter2.requestMySubmissionsRefresh(getActivity());
    }

    @Override
    public boolean isEnabledFlag() {
        return true;
    }

    @Override
    public ScreenType getFragmentType() {
        return ScreenType.MySubmissions;
    }
}
