/*
 * Binds a list of Sponsor objects into photo rows showing a logo thumbnail, name and description.
 * onBindViewHolder casts each holder to PhotoHolder and hands it to bindSponsor, and every
 * position uses the single list_item_sponsor layout.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.R;
import com.lorvebex.android.model.Sponsor;
import holder.PhotoHolder;

import java.util.List;

public class SponsorAdapter extends RecyclerView.Adapter {

    protected Activity activity;
    /**
     * Raw list read by position; null counts as no items in getItemCount.
     */
    protected List sponsors;

    public SponsorAdapter(Activity activity, List sponsors){
        this.activity = activity;
        this.sponsors = sponsors;
    }

    public void bindSponsor(PhotoHolder holder, int position){
        // Each element has to be a Sponsor, or this cast throws ClassCastException.
        Sponsor sponsor = (Sponsor)sponsors.get(position);
        holder.photo.setImageURI(sponsor.getLogo_thumbnail());
        holder.name.setText(sponsor.getName());
        holder.desc.setText(sponsor.getDescription());
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sponsor, null);
        return new PhotoHolder(view);
    }

    @Override
    public int getItemCount() {
        if(sponsors == null)
            return 0;
        return sponsors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSponsor((PhotoHolder)holder, position);
    }
}
