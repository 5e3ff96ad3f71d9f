package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.f_2;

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

  private long dirtyFlags = -1L;

  /**
   * The root is not exposed by the parent class, so it is kept here.
   */
  private final FrameLayout rootLayout;

  public DialogPhotosWarningBindingImpl(f_2 bindingComponent, View root) {
    // Six slots: the root plus five named views.
    this(bindingComponent, root, ViewDataBinding.u(bindingComponent, root, 6, null, VIEW_IDS));
  }

  private DialogPhotosWarningBindingImpl(f_2 bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (AppCompatCheckBox) bindings[5]
        , (AppCompatTextView) bindings[3]
        , (AppCompatTextView) bindings[4]
        , (AppCompatTextView) bindings[2]
        , (AppCompatTextView) bindings[1]
        );
    this.rootLayout = (FrameLayout) bindings[0];
    this.rootLayout.setTag(null);
    y(root);
    // Queues the first binding pass once the fields are set.
    markDirty();
  }

  @Override
  public boolean p() {
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  public void markDirty() {
    synchronized(this) {
        dirtyFlags = 1L;
    }
    x();
  }

  @Override
  protected void g() {
    synchronized(this) {
        dirtyFlags = 0L;
    }
  }

}
