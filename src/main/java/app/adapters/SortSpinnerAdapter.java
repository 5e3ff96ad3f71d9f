/*
 * A spinner adapter with three fixed sortings: start date, name and distance. labels and sortings
 * are parallel arrays, matched by index. Each Pair holds an ordering key and true for ascending.
 * The closed spinner draws only the label at selectedPosition, while the drop-down draws every
 * label. updateSorting finds the position by Pair.equals, so both the key and the flag must match.
 * For example, ("name", true) selects position 1, but ("name", false) matches nothing and keeps
 * the current selection.
 */
package app.adapters;

import android.app.Activity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvebex.android.R;

import w7.UserPreferences;

/**
 * The sortings of the tournament list (server ordering key, ascending). The closed spinner always
 * shows the selected one, so updateSorting can put it back after a failed change.
 */
public class SortSpinnerAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final String[] labels;
    private final Pair<String, Boolean>[] sortings;
    /**
     * Starts at 0, the start-date entry, when the constructor's sorting matches none of the three.
     */
    private int selectedPosition;

    @SuppressWarnings("unchecked")
    public SortSpinnerAdapter(Activity activity, Pair<String, Boolean> sorting) {
        inflater = LayoutInflater.from(activity);
        labels = new String[]{
                activity.getString(R.string.tournament_sort_start_date),
                activity.getString(R.string.tournament_sort_name),
                activity.getString(R.string.tournament_sort_distance)};
        sortings = new Pair[]{
                Pair.create(new UserPreferences().getStartDateKey(), true),
                Pair.create("name", true),
                Pair.create(activity.getString(R.string.tournament_sort_by_distance_name), true)};
        updateSorting(sorting);
    }

    public Pair<String, Boolean> getSortingAt(int position) {
        return sortings[position];
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /** Selects the entry of this sorting; one that is not listed leaves the selection as it is. */
    public void updateSorting(Pair<String, Boolean> sorting) {
        // The loop has no break, so when several entries are equal the last one wins.
        for (int i = 0; i < sortings.length; i++) {
            if (sortings[i].equals(sorting)) {
                selectedPosition = i;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sortings.length;
    }

    @Override
    public Pair<String, Boolean> getItem(int position) {
        return sortings[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position argument is ignored, so the closed view shows whatever selectedPosition
        // says, even before the spinner's own selection changes.
        return label(selectedPosition, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(position, convertView, parent);
    }

    private View label(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be a TextView inflated from this same layout.
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.dialog_spinner_dropdown_item, parent, false));
        view.setText(labels[position]);
        return view;
    }
}
