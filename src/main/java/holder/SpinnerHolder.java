/*
 * Caches a row's spinner and fee text, looked up once from the item view so the adapter can bind
 * them without repeated findViewById calls.
 */
package holder;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvebex.android.R;

public class SpinnerHolder extends RecyclerView.ViewHolder {
    public TextView fee;
    public Spinner spinner;

    public SpinnerHolder(View itemView) {
        super(itemView);
        spinner = (Spinner) itemView.findViewById(R.id.spinner);
        fee = (TextView) itemView.findViewById(R.id.fee);
    }
}
