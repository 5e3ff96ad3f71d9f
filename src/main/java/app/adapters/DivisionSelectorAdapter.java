/*
 * Lets the user pick divisions from spinners, moving each choice out of an available pool and into
 * a selected list. The constructor sorts allDivisions by name and derives availableDivisions as
 * all minus selected. bindDivisionHolder fills a spinner with a null placeholder at index 0
 * followed by the choices. onTouch raises userTouched, so onItemSelected acts only on selections
 * that follow a touch. It routes them to onDivisionPicked or onPlaceholderPicked, which update
 * both lists, redraw, and notify the SelectionListener. The adapter reports a single row.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.R;
import com.lorvebex.android.model.Division;
import com.lorvebex.android.utils.AppUtils;

import holder.SpinnerHolder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DivisionSelectorAdapter extends RecyclerView.Adapter implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

    /**
     * Called after a user pick or a placeholder choice changes the selected and available lists.
     */
    public interface SelectionListener {
        public void onSelectionChanged();
    }

    private Activity activity = null;
    /**
     * All three lists hold Division objects and are cast on access. When the caller passes a
     * selected list, that list is kept and changed in place.
     */
    private List allDivisions, availableDivisions, selectedDivisions;
    /**
     * Set by onTouch and cleared after every selection callback, so selection events fired while
     * binding are ignored.
     */
    private boolean userTouched = false;
    private SelectionListener listener;

    public DivisionSelectorAdapter(Activity activity, List allDivisions, List selectedDivisions, SelectionListener listener) {
        this.activity = activity;
        this.allDivisions = allDivisions;
        this.listener = listener;
        // The caller's allDivisions list is sorted in place.
        sortDivisions(allDivisions);
        // Availability is computed on a copy, so removals never touch allDivisions. removeAll
        // matches using Division equality.
        availableDivisions = new ArrayList(allDivisions);
        if (selectedDivisions != null) {
            this.selectedDivisions = selectedDivisions;
            // remove already selected
            availableDivisions.removeAll(selectedDivisions);
        }
        else
            this.selectedDivisions = new ArrayList();
    }

    /**
     * The spinner's own items are removed from the selection first, so the new pick replaces that
     * spinner's previous one. Example: a spinner lists null, A, C with A selected. Picking C
     * removes A, adds C, and rebuilds availability as all minus [C], which returns A to the pool.
     */
    private void onDivisionPicked(AdapterView parent, int position) {
        if (parent == null)
            return;
        DivisionSpinnerAdapter adapter = (DivisionSpinnerAdapter) parent.getAdapter();
        Division division = (Division) adapter.getItem(position);
        // remove previous (if any)
        selectedDivisions.removeAll(adapter.getItems());

        selectedDivisions.add(division);
        // remove selected
        availableDivisions = new ArrayList(allDivisions);
        availableDivisions.removeAll(selectedDivisions);
        // Redraws with the updated lists, then informs the listener.
        notifyDataSetChanged();
        if (listener != null)
            listener.onSelectionChanged();
    }

    /**
     * Choosing the placeholder returns every real choice of that spinner, including its current
     * pick, to the available pool.
     */
    private void onPlaceholderPicked(AdapterView parent) {
        DivisionSpinnerAdapter adapter = (DivisionSpinnerAdapter) parent.getAdapter();
        Set divisions = new LinkedHashSet(availableDivisions);
        List items = adapter.getItems();
        // Index 0 is removed from the spinner adapter's own backing list, not from a copy.
        items.remove(0);        // strip placeholder
        // addAll returns true only when at least one item was not already available, typically the
        // spinner's previous pick. When nothing is new, nothing is redrawn.
        boolean changed = divisions.addAll(items);
        // if something is changed
        if (changed) {
            // move all back to available
            availableDivisions = new ArrayList(divisions);
            // The merged set keeps insertion order, so it is re-sorted by name.
            sortDivisions(availableDivisions);
            // take back from selected
            selectedDivisions.removeAll(availableDivisions);
            notifyDataSetChanged();
            if (listener != null)
                listener.onSelectionChanged();
        }
    }

    /**
     * Sorts in place by getName using String.compareTo, so the order is case-sensitive. Null
     * elements must be added only after sorting.
     */
    private void sortDivisions(List divisions) {
        Collections.sort(divisions, new Comparator<Division>() {
            @Override
            public int compare(Division o1, Division o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Division> getSelectedDivisions() {
        return selectedDivisions;
    }

    /**
     * Backs one spinner. A null item renders as the "<Select division>" placeholder in both the
     * closed and the drop-down view.
     */
    public static class DivisionSpinnerAdapter extends BaseAdapter {

        private Activity activity;
        private List items = new ArrayList();

        public DivisionSpinnerAdapter(Activity activity, List items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Division getItem(int position) {
            return (Division) items.get(position);
        }

        public List getItems() {
            return items;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position.
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup viewGroup) {
            // Tags mark which layout a recycled view came from, so a view of the other kind is
            // inflated afresh rather than reused.
            if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
                convertView = activity.getLayoutInflater().inflate(R.layout.list_item_spinner_division_dropdown, viewGroup, false);
                convertView.setTag("DROPDOWN");
            }

            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            if (getItem(position) != null)
                textView.setText(getItem(position).getName());
            else
                textView.setText("<Select division>");
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Same recycling rule as the drop-down view, using the closed-spinner layout.
            if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
                convertView = activity.getLayoutInflater().inflate(R.layout.list_item_spinner_division, viewGroup, false);
                convertView.setTag("NON_DROPDOWN");
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            if (getItem(position) != null)
                textView.setText(getItem(position).getName());
            else
                textView.setText("<Select division>");
            return convertView;
        }
    }

    /**
     * position equal to the selection size is the empty "add a division" row. Because getItemCount
     * is fixed at 1, only position 0 is bound. That gives the empty picker when nothing is
     * selected, and otherwise the first selected division.
     */
    public void bindDivisionHolder(SpinnerHolder holder, int position) {
        if (position == selectedDivisions.size()) {
            List divisions = new ArrayList(availableDivisions);
            divisions.add(0, null);
            // The listener is detached while the adapter is swapped, so installing it does not run
            // pick handling.
            holder.spinner.setOnItemSelectedListener(null);
            holder.spinner.setAdapter(new DivisionSpinnerAdapter(activity, divisions));
            holder.spinner.setOnItemSelectedListener(this);
            holder.spinner.setOnTouchListener(this);
            holder.fee.setText(activity.getString(R.string.tourney_payment_fee_title));
        } else {
            Division currentDivision = (Division) selectedDivisions.get(position);
            List divisions = new ArrayList(availableDivisions);
            // The current division is added back so it stays choosable in its own spinner. Sorting
            // puts it in name order before the placeholder goes in.
            divisions.add(0, currentDivision);
            sortDivisions(divisions);
            divisions.add(0, null); // placeholder
            holder.spinner.setOnItemSelectedListener(null);
            holder.spinner.setAdapter(new DivisionSpinnerAdapter(activity, divisions));
            // The index is looked up after the placeholder is inserted, so it is at least 1.
            holder.spinner.setSelection(divisions.indexOf(currentDivision));
            holder.spinner.setOnItemSelectedListener(this);
            holder.spinner.setOnTouchListener(this);

            if (currentDivision.getRefundable_fee() != null && currentDivision.getNonrefundable_fee() != null) {
                String refundable = currentDivision.getRefundable_fee();
                String nonrefundable = currentDivision.getNonrefundable_fee();
                refundable = AppUtils.formatCurrency(refundable);
                nonrefundable = AppUtils.formatCurrency(nonrefundable);

                // A zero refundable fee shows only that formatted amount. Otherwise the text reads
                // refundable, then "( + nonrefundable label )".
                if (AppUtils.parseCurrency(refundable) == 0.0f) {
                    holder.fee.setText(refundable);
                } else {
                    holder.fee.setText(MessageFormat.format("{0} ( + {1} {2} ) ", refundable, nonrefundable, AppUtils.getAppString(R.string.nonrefundable_fee)));
                }
            } else {
                // Either fee missing clears the fee text.
                holder.fee.setText(null);
            }
        }
    }

    @Override
    public SpinnerHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent, so layout params declared on the XML root are not applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_join_division, null);
        return new SpinnerHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDivisionHolder((SpinnerHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        if (parent == null)
            return;
        // only react to selections made by the user
        if (userTouched) {
            // Position 0 is the null placeholder.
            if (position != 0)
                onDivisionPicked(parent, position);
            else
                onPlaceholderPicked(parent);
        }
        // Cleared on every callback, so the next programmatic selection is ignored.
        userTouched = false;
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        // Losing the selection after a touch is handled like choosing the placeholder.
        if (userTouched) {
            onPlaceholderPicked(parent);
        }
        userTouched = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        userTouched = true;
        // Returning false lets the spinner still process the touch and open.
        return false;
    }
}
