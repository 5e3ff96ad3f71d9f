/*
 * A spinner that calls an extra listener on every setSelection, including when the position has
 * not changed, which the stock selection listener ignores.
 */
package com.lorvebex.android.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class SameSelectedEnabledSpinner extends AppCompatSpinner {

    private OnItemSelectedListener itemSelectedListener;

    public SameSelectedEnabledSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);

        if (itemSelectedListener != null) {
            // The call has no item view, so it passes null for the view and 0 for the id; only the
            // position carries information.
            itemSelectedListener.onItemSelected(this, null, position,
                    0);
        }
    }

    public void setOnItemSelectedEvenIfUnchangedListener(
            OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }
}
