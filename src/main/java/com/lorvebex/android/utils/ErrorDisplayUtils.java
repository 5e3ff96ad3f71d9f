package com.lorvebex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;

/**
 * Field errors of the form screens, and the keyboard. Each check shows its error on the field's
 * layout (or clears it) and returns whether the field is valid, as the pages' validity slots hold it.
 */
public final class ErrorDisplayUtils {

    private ErrorDisplayUtils() {
    }

    /** Shows error on the layout and focuses the field; null clears the error. */
    public static void setFieldError(String error, TextInputLayout layout, EditText field) {
        ToolbarHelper.showError(error, layout, field);
    }

    public static boolean checkFirstName(EditText field, TextInputLayout layout) {
        return check(field, layout, AppUtils.isFilled(textOf(field)), R.string.error_invalid_full_name);
    }

    public static boolean checkLastName(EditText field, TextInputLayout layout) {
        return check(field, layout, AppUtils.isFilled(textOf(field)), R.string.error_invalid_full_name);
    }

    public static boolean checkAddress(EditText field, TextInputLayout layout) {
        return check(field, layout, AppUtils.isNonEmpty(textOf(field)), R.string.error_invalid_address1);
    }

    public static boolean checkCity(EditText field, TextInputLayout layout) {
        return check(field, layout, AppUtils.hasCharacters(textOf(field)), R.string.error_invalid_city);
    }

    public static boolean checkPhone(EditText field, TextInputLayout layout) {
        return check(field, layout, AppUtils.isValidPhone(textOf(field)), R.string.error_invalid_phone_number);
    }

    public static boolean checkZipCode(EditText field, TextInputLayout layout) {
        return check(field, layout, AppUtils.isTextPresent(textOf(field)), R.string.error_invalid_zip_cde);
    }

    /** Only an empty field is in error. */
    public static boolean checkNotEmpty(EditText field, TextInputLayout layout) {
        return check(field, layout, true, 0);
    }

    /** Opens the keyboard on view, e.g. a field that just took the focus. */
    public static void showKeyboard(View view, Activity activity) {
        if (view == null || activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static String textOf(EditText field) {
        return field == null ? "" : field.getText().toString();
    }

    /** An empty field is "required"; a filled one that is not valid shows errorRes. */
    private static boolean check(EditText field, TextInputLayout layout, boolean valid, int errorRes) {
        String error = null;
        if (TextUtils.isEmpty(textOf(field))) {
            error = FDApplication.getInstance().getString(R.string.error_field_required);
        } else if (!valid) {
            error = FDApplication.getInstance().getString(errorRes);
        }
        if (layout != null) {
            setFieldError(error, layout, field);
        }
        return error == null;
    }
}
