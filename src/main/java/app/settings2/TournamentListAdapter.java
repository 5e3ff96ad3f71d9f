/*
 * Feeds a ListView the headers of browsed tournaments, followed by one footer row. Positions 0 to
 * items.size() - 1 are tournaments, and position items.size() is the footer. setItems and
 * setHasMoreItems only change fields and notify nobody, so the caller must refresh the list.
 * Picking is blocked by reading the selected tournament id from TournamentListViewModel.
 */
package app.settings2;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.model.TournamentHeader;
import com.lorvebex.android.utils.DateFormats;
import com.lorvebex.android.utils.DateUtils2;

import java.util.List;

import app.adapters.TournamentItemViewHolder;
import app.viewmodels.TournamentListViewModel;

/**
 * Rows of the browsed tournament list, then one footer row: a spinner while more pages exist, else
 * the end-of-list text. While a picked tournament loads, no row can be picked again. The list's
 * item clicks reach the listener through the ListView.
 */
public class TournamentListAdapter extends BaseAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private List<TournamentHeader> items;
    private final LayoutInflater inflater;
    private final TournamentListViewModel viewModel;
    private final DateFormats dateFormatter = new DateFormats();
    private final Uri placeholderUri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.icon_128)).build();
    private boolean hasMoreItems;

    public TournamentListAdapter(List<TournamentHeader> items, Activity activity, AdapterView.OnItemClickListener listener,
                                 TournamentListViewModel viewModel) {
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
        this.viewModel = viewModel;
    }

    public List<TournamentHeader> getItems() {
        return items;
    }

    public void setItems(List<TournamentHeader> items) {
        this.items = items;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    @Override
    public int getCount() {
        // One extra position holds the footer: 3 headers give a count of 4, with rows at 0 to 2
        // and the footer at 3. A null list gives 0, with no footer either.
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public TournamentHeader getItem(int position) {
        // The footer position has no header and yields null.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The footer has no id of its own and reports -1.
        return position < items.size() ? items.get(position).getId() : -1L;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep recycled footers and rows apart, so getView can count on convertView
        // having the layout it needs and on the holder cast holding.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Needed because some positions are disabled: the footer always, and the rows while a pick
        // is pending.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is enabled only while no tournament id is selected. Once the view model holds one,
        // every row stays disabled until it is cleared to null.
        return position < items.size() && viewModel.getSelectedTournamentId().getValue() == null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            View footer = convertView != null ? convertView
                    : inflater.inflate(R.layout.list_item_fish_in_a_tournament_progressbar, parent, false);
            TextView text = footer.findViewById(android.R.id.text1);
            // The spinner and the end-of-list text are never shown together: more items shows the
            // spinner, otherwise the text.
            footer.findViewById(R.id.progress_bar).setVisibility(hasMoreItems ? View.VISIBLE : View.GONE);
            text.setText(R.string.tournaments_no_more_items);
            text.setVisibility(hasMoreItems ? View.GONE : View.VISIBLE);
            return footer;
        }
        View row = convertView;
        TournamentItemViewHolder holder;
        if (row == null) {
            row = inflater.inflate(R.layout.list_item_home_tournament_primary, parent, false);
            holder = new TournamentItemViewHolder(row);
            // The holder is kept in the row's tag, so a recycled row skips the view lookups.
            row.setTag(holder);
        } else {
            holder = (TournamentItemViewHolder) row.getTag();
        }
        TournamentHeader header = items.get(position);
        holder.getTopText().setText(header.getName());
        // The status shows only while the tournament is not approved ("ap").
        holder.getApprovalText().setText("ap".equalsIgnoreCase(header.getApproval_status()) ? ""
                : Tournament.getAPStatusName(FDApplication.getInstance(), header.getApproval_status()));
        holder.getStartDateText().setText(DateUtils2.formatDefaultDateTime(header.getStartDateObj(), dateFormatter));
        holder.getEndDateText().setText(DateUtils2.formatDefaultDateTime(header.getEndDateObj(), dateFormatter));
        if (header.getLogo_thumbnail() != null) {
            holder.getIconView().setImageURI(header.getLogo_thumbnail());
        } else {
            // Set even when there is no logo, so a recycled row does not keep the previous
            // tournament's image.
            holder.getIconView().setImageURI(placeholderUri, null);
        }
        return row;
    }
}
