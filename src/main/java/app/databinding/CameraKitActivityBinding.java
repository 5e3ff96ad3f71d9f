/*
 * Holds typed references to the twelve views of the camera-kit layout, so activity code can reach
 * them without id lookups. Both static factories inflate R.layout.activity_camera_kit_kotlin
 * through ViewDataBinding.inflateInternal with no parent and no attach, so the caller must place
 * the root view itself. A concrete subclass resolves the views and passes them in through the
 * protected constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.camera.view.PreviewView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.lorvebex.android.R;
import com.github.clans.fab.FloatingActionButton;

public abstract class CameraKitActivityBinding extends ViewDataBinding {
  public final FloatingActionButton changeCamButton;

  public final FrameLayout cameraContainer;

  public final ProgressBar cameraProgress;

  public final FloatingActionButton doneButton;

  public final FloatingActionButton flashButton;

  public final FrameLayout movieButtons;

  public final FloatingActionButton movieButton;

  public final ViewSwitcher movieSwitcher;

  public final FloatingActionButton photoButton;

  public final PreviewView previewView;

  public final AppCompatTextView chronometer;

  public final FloatingActionButton stopRecordingButton;

  /**
   * The views arrive already resolved and are stored unchanged, so none is looked up again later.
   * _localFieldCount is passed straight to ViewDataBinding.
   */
  protected CameraKitActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton changeCamButton, FrameLayout cameraContainer, ProgressBar cameraProgress,
      FloatingActionButton doneButton, FloatingActionButton flashButton, FrameLayout movieButtons,
      FloatingActionButton movieButton, ViewSwitcher movieSwitcher,
      FloatingActionButton photoButton, PreviewView previewView, AppCompatTextView chronometer,
      FloatingActionButton stopRecordingButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.changeCamButton = changeCamButton;
    this.cameraContainer = cameraContainer;
    this.cameraProgress = cameraProgress;
    this.doneButton = doneButton;
    this.flashButton = flashButton;
    this.movieButtons = movieButtons;
    this.movieButton = movieButton;
    this.movieSwitcher = movieSwitcher;
    this.photoButton = photoButton;
    this.previewView = previewView;
    this.chronometer = chronometer;
    this.stopRecordingButton = stopRecordingButton;
  }

  public static CameraKitActivityBinding inflate(LayoutInflater inflater) {
    // The returned component is discarded, so inflate always passes a null binding component
    // onward.
    DataBindingUtil.getDefaultComponent();
    return inflateWithOwner(inflater, null);
  }

  public static CameraKitActivityBinding inflateWithOwner(LayoutInflater inflater,
      Object _bindingComponent) {
    // A null parent with attachToParent false inflates the layout detached. The cast holds only if
    // the layout is bound to this class; any other layout throws ClassCastException.
    return (CameraKitActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_camera_kit_kotlin, null, false, _bindingComponent);
  }
}
