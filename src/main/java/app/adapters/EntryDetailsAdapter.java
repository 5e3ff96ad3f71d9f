/*
 * Shows a list of entry detail responses in a RecyclerView, choosing one of four row layouts per
 * entry from its empty and verified state, with host variants for the three non-empty types.
 * getItemViewType classifies each entry, onCreateViewHolder inflates the layout for that type, and
 * onBindViewHolder hands the row to bindEntry to fill in date, values and species. Non-empty rows
 * store their list position as a view tag, so onClick can find the entry again and pass its id to
 * the listener, with the verify button and the rest of the row going to separate callbacks.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.R;
import com.lorvebex.android.remoteapi.responses.EntryDetailsJSONResponse;
import com.lorvebex.android.utils.DateFormats;
import com.lorvebex.android.utils.DateUtils2;
import holder.VerifiedHolder;

import java.util.List;
import java.util.Locale;

public class EntryDetailsAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    /**
     * One formatter is reused for every date formatted in bindEntry instead of building one per
     * row.
     */
    private DateFormats dateHelper = new DateFormats();
    private Activity activity;
    /**
     * Raw list whose elements are cast to EntryDetailsJSONResponse wherever they are read;
     * getItemCount treats null as empty.
     */
    private List entries;
    private OnSubmissionActionListener listener;
    /**
     * Selects the host layout variants for view types 1 to 3; type 0 uses the same pending layout
     * either way.
     */
    private boolean isHost;
    /**
     * When true and an entry has a weight, the weight is appended in parentheses after the
     * measured value.
     */
    private boolean showWeight;

    public EntryDetailsAdapter(Activity activity, List entries, OnSubmissionActionListener listener,
                               boolean isHost, boolean showWeight){
        this.activity = activity;
        this.entries = entries;
        this.listener = listener;
        this.isHost = isHost;
        this.showWeight = showWeight;
    }

    /**
     * Empty entries return early with the number cleared, so they get no click listener and no
     * value or species text.
     */
    public void bindEntry(VerifiedHolder holder, int position){
        int type = getItemViewType(position);
        EntryDetailsJSONResponse item = (EntryDetailsJSONResponse)entries.get(position);

        // view type 0: empty entry
        if(type == 0) {
            holder.number.setText(null);
            return;
        }

        // The position tag is what onClick reads to find the entry, so it has to be set along with
        // the listener.
        holder.itemContainer.setTag(position);
        holder.itemContainer.setOnClickListener(this);

        String date = DateUtils2.formatDisplayDate(item.mobile_create_date, dateHelper);
        holder.number.setText(date);

        if(!item.isEmpty() ) {
            // Locale.ENGLISH keeps the decimal separator a dot whatever the device locale, so 3.2
            // becomes "3.20".
            String value = String.format(Locale.ENGLISH, "%.2f", item.measured_value);
            String title = value;
            // Example "3.25" or "36.75 ( 50.00 )"
            if(showWeight && item.weight != null) {
                value = String.format(Locale.ENGLISH, "%.2f", item.weight);
                title += " ( " + value + " )";
            }
            holder.inches.setText(title);
        }

        if(item.species != null){
            holder.name.setText(item.species.name);
        } else {
            holder.name.setText(null);
        }

        // Only some layouts have a verify button, so this field can be null and is then skipped.
        if(holder.verifiedButton != null){
            holder.verifiedButton.setTag(position);
            holder.verifiedButton.setOnClickListener(this);
        }
    }

    @Override
    public VerifiedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // view types: 0 pending/empty, 1 verified, 2 unverified, 3 denied
        switch(viewType){
            case 1:
                view = isHost ? LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_submission_verified_is_host, null) :
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_submission_verified, null);
                break;
            case 2:
                view = isHost ? LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_submission_unverified_is_host, null) :
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_submission_unverified, null);
                break;
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_submission_pending, null);
                break;
            case 3:
                view = isHost ? LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_submission_denied_is_host, null) :
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_submission_denied, null);
                break;
            default:
                break;
        }
        return new VerifiedHolder(view);
    }

    /**
     * Only replaces the list; the adapter is not notified here, so the caller has to trigger the
     * refresh.
     */
    public void setEntries(List entries){
        this.entries = entries;
    }

    @Override
    public int getItemCount() {
        if(entries == null)
            return 0;
        return entries.size();
    }

    @Override
    public int getItemViewType(int position) {
        // isEmpty is tested first, so an empty entry is type 0 whatever its verified value;
        // otherwise null verified gives 3, true gives 1 and false gives 2.
        EntryDetailsJSONResponse entry = (EntryDetailsJSONResponse)entries.get(position);
        if(entry.isEmpty())
            return 0;
        if(entry.verified == null)
            return 3;

        if(entry.verified)
            return 1;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEntry((VerifiedHolder)holder, position);
    }

    @Override
    public void onClick(View v) {
        int position = (Integer)v.getTag();
        EntryDetailsJSONResponse entry = (EntryDetailsJSONResponse)entries.get(position);
        long submissionId = entry.id;

        // Clicks on the verify button go to onVerifyClick; clicks on the row container go to
        // onItemClick, both with the entry id and the tagged position.
        if(v.getId() == R.id.verified_btn){
            listener.onVerifyClick(submissionId, position);
        } else {
            listener.onItemClick(submissionId, position);
        }
    }

    public static interface OnSubmissionActionListener{
        void onVerifyClick(Long submissionId, int position);
        void onItemClick(Long submissionId, int position);
    }
}
