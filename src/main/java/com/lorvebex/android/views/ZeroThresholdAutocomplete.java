/*
 * An autocomplete view that filters at any text length, even when empty, and shows errors as a
 * tinted right-hand drawable, as CustomErrorEditText does. After each layout it rebuilds the error
 * icon with the colour of the CustomErrorEditLayout above it. setError only sets or clears that
 * drawable.
 */
package com.lorvebex.android.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;

@SuppressWarnings("unused")
public class ZeroThresholdAutocomplete extends AppCompatAutoCompleteTextView {

    private Drawable errorIcon;
    private AttributeSet attributes;

    public ZeroThresholdAutocomplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZeroThresholdAutocomplete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true makes any length, zero included, enough to filter, so suggestions can appear
     * before anything is typed.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    private void updateErrorIcon(Context context, AttributeSet attrs) {
        // The grandparent must be a CustomErrorEditLayout or the cast below throws; with no parent
        // yet, the icon is left unchanged.
        ViewParent textInputEditTextContainer = getParent();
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
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Running after super on every layout pass means the icon exists once the view is
        // attached; until then setError clears the drawable.
        super.onLayout(changed, left, top, right, bottom);
        this.updateErrorIcon(getContext(), attributes);
    }

    @Override
    public void setError(CharSequence errorMessage) {

        // Only null clears the drawable; any other message shows the icon stored by the last
        // layout.
        if (null == errorMessage) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, errorIcon, null);
        }
    }
}
