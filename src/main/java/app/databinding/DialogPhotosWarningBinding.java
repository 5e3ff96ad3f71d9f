/*
 * Exposes the checkbox and four text views of the photos-warning dialog layout as final fields
 * that dialog code reads and sets directly. inflate and inflateWithOwner build the layout detached
 * from any parent through ViewDataBinding.inflateInternal, so the caller attaches the returned
 * root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.lorvebex.android.R;

public abstract class DialogPhotosWarningBinding extends ViewDataBinding {
  public final AppCompatCheckBox warningCheckBox;

  public final AppCompatTextView goBackToAdjustText;

  public final AppCompatTextView ignoreContinueText;

  public final AppCompatTextView photoText;

  public final AppCompatTextView warningText;

  /**
   * A subclass resolves the five views before calling this, and they are kept as given.
   */
  protected DialogPhotosWarningBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatCheckBox warningCheckBox, AppCompatTextView goBackToAdjustText,
      AppCompatTextView ignoreContinueText, AppCompatTextView photoText,
      AppCompatTextView warningText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.warningCheckBox = warningCheckBox;
    this.goBackToAdjustText = goBackToAdjustText;
    this.ignoreContinueText = ignoreContinueText;
    this.photoText = photoText;
    this.warningText = warningText;
  }

  public static DialogPhotosWarningBinding inflate(LayoutInflater inflater) {
    // The return value is ignored, so the null owner below is what reaches inflateInternal.
    DataBindingUtil.getDefaultComponent();
    return inflateWithOwner(inflater, null);
  }

  public static DialogPhotosWarningBinding inflateWithOwner(LayoutInflater inflater,
      Object _bindingComponent) {
    // The cast succeeds only when dialog_photos_warning is bound to this class.
    return (DialogPhotosWarningBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_photos_warning, null, false, _bindingComponent);
  }
}
