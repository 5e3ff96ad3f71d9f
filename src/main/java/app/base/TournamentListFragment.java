/*
 * Adds a RecyclerView and an empty-state TextView to the tournament fragment, found once state is
 * restored, and switches visibility between them.
 */
package app.base;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.BaseFlags;

public abstract class TournamentListFragment<FT extends BaseFlags> extends TournamentFragment<FT> {
    protected RecyclerView recyclerView;
    protected TextView emptyView;

    @Override
    protected void initFromState(BaseFlags aState) {
        super.initFromState(aState);

        // Runs from onActivityCreated, so getView() is set. The layout must hold android.R.id.list
        // as a RecyclerView and android.R.id.empty as a TextView for these casts and the later
        // visibility calls.
        recyclerView = (RecyclerView) getView().findViewById(android.R.id.list);
        emptyView = (TextView) getView().findViewById(android.R.id.empty);
    }

    /**
     * showList and showEmpty each leave exactly one of the two views visible.
     */
    protected void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    protected void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
