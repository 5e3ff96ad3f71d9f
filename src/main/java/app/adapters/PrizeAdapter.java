/*
 * Binds a list of Prize objects into photo rows showing a thumbnail, name and description.
 * onBindViewHolder casts each holder to PhotoHolder and hands it to bindPrize, and every position
 * uses the single list_item_prize layout.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.R;
import com.lorvebex.android.model.Prize;
import holder.PhotoHolder;

import java.util.List;

public class PrizeAdapter extends RecyclerView.Adapter {

    protected Activity activity;
    /**
     * Raw list read by position; null counts as no items in getItemCount.
     */
    protected List prizes;

    public PrizeAdapter(Activity activity, List prizes){
        this.activity = activity;
        this.prizes = prizes;
    }

    public void bindPrize(PhotoHolder holder, int position){
        // Each element has to be a Prize, or this cast throws ClassCastException.
        Prize prize = (Prize)prizes.get(position);
        holder.photo.setImageURI(prize.getImage_thumbnail());
        holder.name.setText(prize.getName());
        holder.desc.setText(prize.getDescription());
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_prize, null);
        return new PhotoHolder(view);
    }

    @Override
    public int getItemCount() {
        if(prizes == null)
            return 0;
        return prizes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPrize((PhotoHolder)holder, position);
    }
}
