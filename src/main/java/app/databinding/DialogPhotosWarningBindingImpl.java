/*
 * Binds the photos-warning layout: mapBindings fills a six-slot array with the root FrameLayout
 * and the five views listed in VIEW_IDS. The constructor passes those views to the parent and
 * keeps the root itself. Pending state is one dirty flag that invalidateAll sets and
 * executeBindings clears. No variables are accepted.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.lorvebex.android.R;

public class DialogPhotosWarningBindingImpl extends DialogPhotosWarningBinding {
  private static final SparseIntArray VIEW_IDS = new SparseIntArray();
  static {
    VIEW_IDS.put(R.id.tv_warning, 1);
    VIEW_IDS.put(R.id.tv_photo, 2);
    VIEW_IDS.put(R.id.tv_go_back_to_adjust, 3);
    VIEW_IDS.put(R.id.tv_ignore_continue, 4);
    VIEW_IDS.put(R.id.chk_warning, 5);
  }

  /**
   * -1 makes hasPendingBindings true from construction onward; only executeBindings sets the flag
   * to 0.
   */
  private long dirtyFlags = -1L;

  /**
   * The root view from slot 0, kept here because the parent class has no field for it.
   */
  private final FrameLayout rootLayout;

  public DialogPhotosWarningBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, VIEW_IDS));
  }

  private DialogPhotosWarningBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots map through VIEW_IDS: warningCheckBox is slot 5 (chk_warning), warningText is slot 1
    // (tv_warning) and photoText is slot 2 (tv_photo).
    super(bindingComponent, root, 0
        , (AppCompatCheckBox) bindings[5]
        , (AppCompatTextView) bindings[3]
        , (AppCompatTextView) bindings[4]
        , (AppCompatTextView) bindings[2]
        , (AppCompatTextView) bindings[1]
        );
    this.rootLayout = (FrameLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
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
    // Always false, telling callers that this binding has no variable with the given id.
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
