/*
 * Gives the set-up page's four generic fields their meaning. bindViews aliases them by position,
 * and the inherited validation, edit and focus callbacks, which arrive with a 1-based position,
 * are routed to per-field hooks. Subclasses override the hooks; the ones defined here accept any
 * text or do nothing.
 */
package tournament.setup;

import android.widget.EditText;

import com.lorvebex.android.views.CustomErrorEditLayout;

import app.model.BaseFlags;

/**
 * Base of the set-up page with the tournament's name and place besides its dates: field1 the name,
 * field2 the body of water, field3 the zip, field4 the country (when the layout has them).
 */
public abstract class BaseDateSetupFragment extends BaseSetupFragment {

    protected EditText nameInput, bodyOfWaterInput, countryInput;
    protected CustomErrorEditLayout nameError, bodyOfWaterError, countryError;

    @Override
    protected void bindViews(BaseFlags state) {
        // The super call runs first, so the aliases copy whatever field1 to field4 hold after it,
        // null included.
        super.bindViews(state);
        nameInput = field1;
        nameError = field1Layout;
        bodyOfWaterInput = field2;
        bodyOfWaterError = field2Layout;
        zipInput = field3;
        zipError = field3Layout;
        countryInput = field4;
        countryError = field4Layout;
    }

    @Override
    protected boolean isFieldTextValid(int position, String text) {
        // Both checks must pass. Position 3 with "55" is valid only if the base accepts it and
        // isValidZip does; positions outside 1 to 4 get the base result unchanged.
        boolean valid = super.isFieldTextValid(position, text);
        switch (position) {
            case 1:
                return valid && isValidName(text);
            case 2:
                return valid && isValidBodyOfWater(text);
            case 3:
                return valid && isValidZip(text);
            case 4:
                return valid && isValidCountryField(text);
            default:
                return valid;
        }
    }

    @Override
    protected void onFieldEdited(int position) {
        // The base handling runs first, then the hook for that position; other positions get only
        // the base handling.
        super.onFieldEdited(position);
        switch (position) {
            case 1:
                onNameEdited();
                break;
            case 2:
                onBodyOfWaterEdited();
                break;
            case 3:
                onZipEdited();
                break;
            case 4:
                onCountryEdited();
                break;
        }
    }

    @Override
    protected void onFieldFocusLost(int position) {
        super.onFieldFocusLost(position);
        // Only the zip field, at position 3, has a focus-lost hook.
        if (position == 3) {
            onZipFocusLost();
        }
    }

    /**
     * Accepts any text, so by default position 2 rests on the base check alone;
     * isValidCountryField does the same for position 4.
     */
    protected boolean isValidBodyOfWater(String value) {
        return true;
    }

    protected boolean isValidCountryField(String value) {
        return true;
    }

    protected void onNameEdited() {
    }

    protected void onBodyOfWaterEdited() {
    }

    protected void onCountryEdited() {
    }

    protected void onZipFocusLost() {
    }
}
