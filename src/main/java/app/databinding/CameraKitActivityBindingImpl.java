/*
 * Binds the camera-kit layout by walking the inflated tree once with mapBindings. That walk fills
 * a 12-slot array with the root and the eleven ids listed in VIEW_IDS, and the constructor hands
 * the array to the abstract parent. Pending work is tracked by one dirty flag: invalidateAll sets
 * it and executeBindings clears it. setVariable and onFieldChange accept nothing and return false.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.camera.view.PreviewView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.lorvebex.android.R;
import com.github.clans.fab.FloatingActionButton;

public class CameraKitActivityBindingImpl extends CameraKitActivityBinding {
  /**
   * Gives each view id its slot in the bindings array. Slot 0 is not listed because it holds the
   * root, as the constructor's use of bindings[0] shows.
   */
  private static final SparseIntArray VIEW_IDS = new SparseIntArray();
  static {
    VIEW_IDS.put(R.id.previewView, 1);
    VIEW_IDS.put(R.id.hidden_progress, 2);
    VIEW_IDS.put(R.id.cwac_cam2_progress, 3);
    VIEW_IDS.put(R.id.movie_buttons, 4);
    VIEW_IDS.put(R.id.movie_btn, 5);
    VIEW_IDS.put(R.id.stop_recording, 6);
    VIEW_IDS.put(R.id.photo_btn, 7);
    VIEW_IDS.put(R.id.done_btn, 8);
    VIEW_IDS.put(R.id.rchrono, 9);
    VIEW_IDS.put(R.id.changecam_btn, 10);
    VIEW_IDS.put(R.id.flash_btn, 11);
  }

  /**
   * Starts at -1 (all bits set), so the binding counts as pending even before the constructor
   * calls invalidateAll. Any non-zero value means pending.
   */
  private long dirtyFlags = -1L;

  public CameraKitActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 12 is the array size: the root in slot 0 plus the eleven ids in VIEW_IDS.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, null, VIEW_IDS));
  }

  private CameraKitActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots follow VIEW_IDS, not parameter order. For example, movieButtons receives slot 2
    // (hidden_progress), cameraProgress receives slot 3 (cwac_cam2_progress), movieSwitcher
    // receives slot 4 (movie_buttons) and cameraContainer receives the root in slot 0.
    super(bindingComponent, root, 0
        , (FloatingActionButton) bindings[10]
        , (FrameLayout) bindings[0]
        , (ProgressBar) bindings[3]
        , (FloatingActionButton) bindings[8]
        , (FloatingActionButton) bindings[11]
        , (FrameLayout) bindings[2]
        , (FloatingActionButton) bindings[5]
        , (ViewSwitcher) bindings[4]
        , (FloatingActionButton) bindings[7]
        , (PreviewView) bindings[1]
        , (AppCompatTextView) bindings[9]
        , (FloatingActionButton) bindings[6]
        );
    // Clears the layout tag that mapBindings read from the root. setRootTag then stores this
    // binding on the root view.
    this.cameraContainer.setTag(null);
    setRootTag(root);
    // Sets the flag and schedules a rebind, which here only resets dirtyFlags to 0.
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    // Reads the flag under the same lock that invalidateAll and executeBindings use when they
    // write it.
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        dirtyFlags = 0L;
    }
  }

}
