/*
 * Gives screens stateless helpers for toolbar colours and icons, form-field errors, toasts,
 * launching intents, and pixel and tint conversions. The icon setters all end in
 * setNavigationIcon, which tints with the status-bar colour. The required-field checks all end in
 * validate, which sets or clears the layout's error and returns the result. Error and title
 * strings come from FDApplication.getInstance() rather than from a passed context.
 */
package com.lorvebex.android.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.textfield.TextInputLayout
import com.lorvebex.android.FDApplication
import com.lorvebex.android.R

/** Toolbars, field errors, messages and icon tints shared by the screens. */
object ToolbarHelper {
    /**
     * Each constant carries a colour resource id, not a colour; tint resolves it against the
     * image's own context when it is applied.
     */
    enum class TintColor(val colorRes: Int) {
        AQUA(R.color.aqua),
        RED(R.color.red)
    }

    /**
     * The status bar is set only when the toolbar's context is itself an Activity. A toolbar whose
     * context is a wrapper, such as a ContextThemeWrapper, gets its background but leaves the
     * status bar unchanged. Both arguments are resolved colour ints, not resource ids.
     */
    @JvmStatic
    fun applyColors(toolbar: Toolbar, backgroundColor: Int, statusBarColor: Int) {
        toolbar.setBackgroundColor(backgroundColor)
        (toolbar.context as? Activity)?.window?.statusBarColor = statusBarColor
    }

    /** The settings screens' toolbar: their colours and the home icon. */
    @JvmStatic
    fun setup(activity: Activity?, toolbar: Toolbar) {
        activity ?: return
        applyColors(toolbar, ContextCompat.getColor(activity, R.color.white_shaded),
            ContextCompat.getColor(activity, R.color.status_bar))
        setHomeIcon(activity, toolbar)
    }

    @JvmStatic
    fun setHomeIcon(activity: Activity?, toolbar: Toolbar) {
        setNavigationIcon(activity, toolbar, R.drawable.ic_home_black_24dp)
    }

    @JvmStatic
    fun setBackIcon(activity: Activity?, toolbar: Toolbar) {
        setNavigationIcon(activity, toolbar, androidx.appcompat.R.drawable.abc_ic_ab_back_material)
    }

    /** Detail screens go back to where they came from. */
    @JvmStatic
    fun applyToolbar(activity: Activity?, toolbar: Toolbar) {
        // Unlike setup, which gives the home icon, this gives the back arrow, and it leaves the
        // toolbar's colours as they are.
        setBackIcon(activity, toolbar)
    }

    private fun setNavigationIcon(activity: Activity?, toolbar: Toolbar, iconRes: Int) {
        activity ?: return
        val icon = ContextCompat.getDrawable(activity, iconRes) ?: return
        // mutate() gives this icon its own state, so tinting it does not recolour other drawables
        // loaded from the same resource; wrap lets DrawableCompat apply the tint on every API
        // level.
        val wrapped = DrawableCompat.wrap(icon.mutate())
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(activity, R.color.status_bar))
        toolbar.navigationIcon = wrapped
    }

    @JvmStatic
    fun getTitle(): String = FDApplication.getInstance().getString(R.string.submission_details)

    @JvmStatic
    fun getSubmissionsTitle(): String = FDApplication.getInstance().getString(R.string.my_submissions)

    /** Shows [error] on the field's layout and focuses the field; null clears it. */
    @JvmStatic
    fun showError(error: String?, layout: TextInputLayout, field: EditText?) {
        layout.error = error
        // Focus moves only when an error is shown; clearing with null leaves focus where it is.
        if (error != null) {
            field?.requestFocus()
        }
    }

    @JvmStatic
    fun showFieldError(error: String?, layout: TextInputLayout, field: EditText?) {
        showError(error, layout, field)
    }

    // Field checks of the set-up forms: each shows its error on the field's layout (or clears it)
    // and returns whether the text is valid.
    @JvmStatic
    fun validateFirstName(field: EditText?, layout: TextInputLayout?): Boolean =
        validate(field, layout, R.string.error_field_required) { AppUtils.isFilled(it) }

    @JvmStatic
    fun validateLastName(field: EditText?, layout: TextInputLayout?): Boolean =
        validate(field, layout, R.string.error_field_required) { AppUtils.isTextPresent(it) }

    @JvmStatic
    fun validateEmail(field: EditText?, layout: TextInputLayout?): Boolean =
        validate(field, layout, R.string.error_invalid_email) { AppUtils.isValidEmail(it) }

    @JvmStatic
    fun validatePhone(field: EditText?, layout: TextInputLayout?): Boolean =
        validate(field, layout, R.string.error_invalid_phone_number) { AppUtils.isValidPhone(it) }

    @JvmStatic
    fun validateNameField(field: EditText?, layout: TextInputLayout?): Boolean =
        validate(field, layout, R.string.error_field_required) { AppUtils.hasLetters(it) }

    @JvmStatic
    fun validateBodyOfWaterField(field: EditText?, layout: TextInputLayout?): Boolean =
        validate(field, layout, R.string.error_field_required) { AppUtils.hasContent(it) }

    @JvmStatic
    fun validateZipField(field: EditText?, layout: TextInputLayout?): Boolean =
        validate(field, layout, R.string.error_invalid_zip_cde) { AppUtils.hasValue(it) }

    @JvmStatic
    fun validateCountryField(field: EditText?, layout: TextInputLayout?): Boolean =
        validate(field, layout, R.string.error_country_empty) { AppUtils.hasAnyText(it) }

    /**
     * Text is trimmed first, so a field of only spaces counts as empty and fails without check
     * being called; check therefore only ever receives non-empty trimmed text. A null field or
     * text also fails, and a null layout still returns the result but shows nothing.
     */
    private fun validate(field: EditText?, layout: TextInputLayout?, errorRes: Int, check: (String) -> Boolean): Boolean {
        val text = field?.text?.toString()?.trim().orEmpty()
        val valid = text.isNotEmpty() && check(text)
        layout?.error = if (valid) null else FDApplication.getInstance().getString(errorRes)
        return valid
    }

    @JvmStatic
    fun showMessage(context: Context?, messageRes: Int, longDuration: Boolean) {
        context ?: return
        Toast.makeText(context, messageRes, if (longDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun setMessageText(view: TextView, message: CharSequence?) {
        view.text = message
    }

    /** Starts [intent]; where no app handles it, says so instead of crashing. */
    @JvmStatic
    fun startActivitySafely(activity: Activity?, intent: Intent) {
        activity ?: return
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.error_no_app_for_action, Toast.LENGTH_LONG).show()
        }
    }

    @JvmStatic
    fun openFile(activity: Activity?, uri: Uri, type: String?) {
        // FLAG_GRANT_READ_URI_PERMISSION lets the app that handles this view intent read a content
        // URI it could not otherwise open.
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, type)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivitySafely(activity, intent)
    }

    /**
     * This uses the system display density, not an activity's, and truncates toward zero: 16 dp at
     * density 2.625 gives 42.0, so 42; 3 dp at 1.5 gives 4.5, so 4.
     */
    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    /**
     * With a null activity this falls back to system metrics, so it still returns a width instead
     * of doing nothing.
     */
    @JvmStatic
    fun getScreenWidth(activity: Activity?): Int =
        (activity?.resources ?: Resources.getSystem()).displayMetrics.widthPixels

    @JvmStatic
    fun tint(image: ImageView, color: TintColor) {
        image.setColorFilter(ContextCompat.getColor(image.context, color.colorRes))
    }

    @JvmStatic
    fun tintIcon(image: ImageView, color: TintColor) = tint(image, color)

    @JvmStatic
    fun tintImage(image: ImageView, color: TintColor) = tint(image, color)

    /**
     * An optional whole-number field (the join fee's bump-board amount): empty or a non-negative
     * number is valid; otherwise the layout shows why. Returns whether it is valid.
     */
    @JvmStatic
    fun createErrorHolder(field: EditText?, layout: TextInputLayout?): Boolean {
        // Unlike validate, this does not trim: a field of only spaces is not empty, so it goes to
        // the number check rather than passing as blank.
        val text = field?.text?.toString().orEmpty()
        val valid = text.isEmpty() || AppUtils.isNonNegativeInteger(text)
        layout?.error = if (valid) null else FDApplication.getInstance().getString(R.string.error_invalid_amount)
        return valid
    }
}
