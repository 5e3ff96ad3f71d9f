/*
 * A TextInputLayout that puts a tinted error icon where the password toggle goes while an error is
 * set. At construction it keeps the current toggle drawable and reads the error text colour from
 * the error text appearance, falling back to R.color.error_color. It tints the system error icon
 * with that colour and stores it. setError swaps between the two drawables before passing the
 * message on. getErrorColor gives the same colour to the child edit views, which read it from this
 * layout, so their icons match.
 */
package com.lorvebex.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.TintTypedArray;
import androidx.core.content.ContextCompat;

import com.lorvebex.android.R;
import com.google.android.material.textfield.TextInputLayout;

@SuppressWarnings("unused")
public class CustomErrorEditLayout extends TextInputLayout {

    private Drawable defaultToggleDrawable;
    private Drawable errorToggleDrawable;
    private int errorTextColor;

    public CustomErrorEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initErrorStyle(context, attrs, 0);
    }

    public CustomErrorEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initErrorStyle(context, attrs, defStyleAttr);
    }

    private void applyErrorStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        int colorFromResources = ContextCompat.getColor(getContext(), R.color.error_color);

        TintTypedArray textInputLayoutAppearance =
                TintTypedArray.obtainStyledAttributes(context, attrs, com.google.android.material.R.styleable.TextInputLayout,
                        0, R.style.Widget_Design_TextInputLayout);

        // If the styled attributes have no value at this index, defStyleAttr is used as the
        // appearance resource; the textColor read next falls back to the colour resource.
        int errorMessageTextAppearance = textInputLayoutAppearance.getResourceId(40, defStyleAttr);
        final TypedArray textErrorMessageAppearance = context.obtainStyledAttributes(errorMessageTextAppearance, new int[]{android.R.attr.textColor});
        this.errorTextColor = textErrorMessageAppearance.getColor(0, colorFromResources);
        // Both typed arrays are recycled once the colour is read, and nothing reads them after
        // this point.
        textErrorMessageAppearance.recycle();
        textInputLayoutAppearance.recycle();

        Log.i("hgw layout color:", Integer.toHexString(colorFromResources));
        Log.i("hgw layout textColor:", Integer.toHexString(this.errorTextColor));

        // If an error is already set while the view is being built, the error icon replaces the
        // toggle at once instead of waiting for setError.
        boolean shouldHandle = !TextUtils.isEmpty(this.getError());

        Drawable errorIcon = ContextCompat.getDrawable(getContext(), android.R.drawable.stat_notify_error);
        errorIcon.setColorFilter(errorTextColor, PorterDuff.Mode.SRC_IN);
        this.errorToggleDrawable = errorIcon;
        if (shouldHandle) {
            setPasswordVisibilityToggleDrawable(errorToggleDrawable);
        }
    }

    private void initErrorStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        // The default toggle must be kept before applyErrorStyle, which can replace it; in the
        // other order, clearing the error would restore the error icon.
        this.defaultToggleDrawable = getPasswordVisibilityToggleDrawable();
        this.applyErrorStyle(context, attrs, defStyleAttr);
    }

    @Override
    public void setError(CharSequence errorMessage) {

        // Only null restores the default toggle; any other message, even an empty one, shows the
        // error icon.
        if(null == errorMessage){
            setPasswordVisibilityToggleDrawable(defaultToggleDrawable);
        } else {
            setPasswordVisibilityToggleDrawable(errorToggleDrawable);
        }

        super.setError(errorMessage);
    }

    public int getErrorColor() {
        return this.errorTextColor;
    }
}
