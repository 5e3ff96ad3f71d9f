/*
 * View binding for the tutorial-video layout. inflate builds the layout, and bind looks up the
 * close image and the player view by id under the given view, throwing if either is absent. The
 * view passed to bind is cast to FrameLayout and kept as the root, so it must be the layout's own
 * root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBindings;

import com.lorvebex.android.R;

public final class TutorialVideoBinding {
    
    private final FrameLayout rootView;
    
    public final ImageView closeImage;
    
    public final PlayerView videoView;
    
    /**
     * id is updated before each lookup, so the exception names the first id not found. For
     * example, if close is found but video_view is not, the message names video_view.
     */
    public static TutorialVideoBinding bind(final View view) {
        int id = R.id.close;
        final ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = R.id.video_view;
            final PlayerView playerView = (PlayerView) ViewBindings.findChildViewById(view, id);
            if (playerView != null) {
                return new TutorialVideoBinding((FrameLayout)view, imageView, playerView);
            }
        }
        // Reached only after a lookup has returned null.
        final String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
    
    public static TutorialVideoBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean attachToParent) {
        // Inflates detached and then adds by hand, so bind always receives the layout's root
        // rather than the parent. attachToParent true requires a non-null viewGroup.
        final View inflate = layoutInflater.inflate(R.layout.activity_tutorial_video, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
    
    public static TutorialVideoBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }
    
    private TutorialVideoBinding(final FrameLayout rootView, final ImageView closeImage, final PlayerView videoView) {
        super();
        this.rootView = rootView;
        this.closeImage = closeImage;
        this.videoView = videoView;
    }
    
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
