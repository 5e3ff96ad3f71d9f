/*
 * Extends the media holder's photo and play button lookups with a view switcher, a progress bar
 * and a message text from the same row view.
 */
package holder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lorvebex.android.R;

public class LoadingHolder extends MediaHolder {
    public ProgressBar progressBar;
    public TextView message;
    public ViewSwitcher switcher;

    public LoadingHolder(View itemView) {
        // The base constructor runs first, so photo and playButton are set before these lookups.
        super(itemView);
        switcher = (ViewSwitcher) itemView.findViewById(R.id.switcher);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        message = (TextView) itemView.findViewById(R.id.message);
    }
}
