/*
 * An edit text inside a CustomErrorEditLayout that shows errors as a right-hand compound drawable
 * and reports Back presses before the input method handles them. After each layout it rebuilds the
 * error icon, tinted with the layout's error colour. setError only sets or clears that drawable.
 */
package com.lorvebex.android.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewParent;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

@SuppressWarnings("unused")
public class CustomErrorEditText extends TextInputEditText {

    private SoftKeyboardBackListener softKeyboardListener;
    private Drawable errorIcon;
    private AttributeSet attributes;

    public CustomErrorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attributes = attrs;
    }

    private void updateErrorIcon(Context context, AttributeSet attrs) {
        // The direct parent must be a container whose own parent is a CustomErrorEditLayout; any
        // other grandparent makes the cast below throw.
        ViewParent textInputEditTextContainer = getParent();
        // While the view is detached there is no parent, so the icon is left as it was, which is
        // null before the first attached layout.
        if (null == textInputEditTextContainer) {
            return;
        }
        ViewParent editTextLayoutContainer = textInputEditTextContainer.getParent();

        if (null != editTextLayoutContainer) {
            CustomErrorEditLayout customErrorText = (CustomErrorEditLayout) editTextLayoutContainer;
            Drawable errorIcon = ContextCompat.getDrawable(getContext(), android.R.drawable.stat_notify_error);
            errorIcon.setColorFilter(customErrorText.getErrorColor(), PorterDuff.Mode.SRC_IN);
            this.errorIcon = errorIcon;
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The listener is told first, and then default handling continues through super, so the
        // key is not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && softKeyboardListener != null) {
            softKeyboardListener.onSoftKeyboardBack(CustomErrorEditText.this);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The icon is rebuilt on every layout pass; a setError call before the first layout finds
        // a null icon and clears the drawable.
        this.updateErrorIcon(getContext(), attributes);
    }

    @Override
    public void setError(CharSequence errorMessage) {

        if (null == errorMessage) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, errorIcon, null);
        }
    }

    public void setOnSoftKeyboardBackClickedListener(SoftKeyboardBackListener listener) {
        this.softKeyboardListener = listener;
    }

    public interface SoftKeyboardBackListener {
        void onSoftKeyboardBack(CustomErrorEditText emailEditText);
    }

}
