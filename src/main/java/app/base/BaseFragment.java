package app.base;

import android.view.View;
import android.widget.EditText;

import com.lorvebex.android.R;
import com.lorvebex.android.views.CustomErrorEditLayout;

import app.adapters.CategoryListeners;
import app.model.BaseFlags;
import app.screens.ScreenType;
import me.drozdzynski.library.steppers.SteppersItem;

/**
 * Base of the step pages of the join and set-up steppers. A page's text fields are fieldN inside
 * frameN (N from 1 to 6); the base finds them, watches them and calls the page's hooks for a field
 * by its position. The pages name those hooks after what the field holds, so a position has one
 * hook name per page that uses it; a page overrides only its own.
 */
public abstract class BaseFragment extends TextFieldFragment<BaseFlags>
        implements SteppersItem.OnLeaveListener, CategoryListeners.ProceedListener {

    private static final int[] FIELD_IDS = {R.id.field1, R.id.field2, R.id.field3, R.id.field4,
            R.id.field5, R.id.field6};
    private static final int[] FRAME_IDS = {R.id.frame1, R.id.frame2, R.id.frame3, R.id.frame4,
            R.id.frame5, R.id.frame6};

    protected EditText field1, field2, field3, field4, field5, field6;
    protected CustomErrorEditLayout field1Layout, field2Layout, field3Layout, field4Layout,
            field5Layout, field6Layout;

    // The same views under the names the pages use. Join personal info: 1 first name, 2 last
    // name, 3 address, 4 phone, 5 zip, 6 city.
    protected EditText firstNameInput, lastNameInput, address1Input, phoneInput, zipInput,
            cityInput;
    protected CustomErrorEditLayout firstNameError, lastNameError, address1Error, phoneError,
            zipError, cityError;
    // Join fee: 1 is the bump-board amount. Bracket categories: 1 is the quantity. Species and
    // bracket categories show their errors on frame1. Divisions: 2 is the name, 3 the fee.
    protected EditText amountField, quantityInput, mDivisionFeeField;
    protected CustomErrorEditLayout amountLayout, errorLayout, mDivisionFeeErrorField,
            mDivisionNameErrorField;

    /**
     * One flag per slot, each telling whether a field (or another input of the page) is valid.
     * The pages set them; by default there is one slot per field.
     */
    protected boolean[] validity;

    private int fieldCount;

    protected abstract int getLayoutId();

    public abstract ScreenType getPageType();

    /** Leaves the page from the stepper's continue; true lets the stepper move on. */
    @Override
    public abstract boolean onLeave(int position);

    @Override
    protected int getLayoutRes() {
        return getLayoutId();
    }

    @Override
    public ScreenType getFragmentType() {
        return getPageType();
    }

    @Override
    protected BaseFlags createDefaultState() {
        return new BaseFlags();
    }

    @Override
    protected void initFromState(BaseFlags state) {
        super.initFromState(state);
        findFields();
        initValidity();
        // The pages' Kotlin hooks take non-null flags; a first start has no saved ones.
        bindViews(state != null ? state : createState());
    }

    /** Binds the page's own views; the fields are found and validity is sized before it runs. */
    protected void bindViews(BaseFlags state) {
    }

    /** How many leading validity slots must be true; by default one per field of the page. */
    protected int getRequiredFieldCount() {
        return fieldCount;
    }

    protected void initValidity() {
        validity = new boolean[Math.max(getRequiredFieldCount(), fieldCount)];
    }

    protected boolean isFormValid() {
        if (validity == null) {
            return true;
        }
        for (int i = 0; i < Math.min(getRequiredFieldCount(), validity.length); i++) {
            if (!validity[i]) {
                return false;
            }
        }
        return true;
    }

    /** Checks the page and tells the step's validity listener; returns whether it is valid. */
    protected boolean updateStepState() {
        boolean valid = isFormValid();
        if (listener != null) {
            if (valid) {
                listener.onStepValid();
            } else {
                listener.onStepInvalid();
            }
        }
        return valid;
    }

    /** The page reads its data again; called when the page is started again. */
    protected void onReload() {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        onReload();
    }

    protected void clearFieldErrors() {
        for (CustomErrorEditLayout layout : new CustomErrorEditLayout[]{field1Layout, field2Layout,
                field3Layout, field4Layout, field5Layout, field6Layout}) {
            if (layout != null) {
                layout.setError(null);
            }
        }
    }

    private void findFields() {
        View view = requireView();
        EditText[] fields = new EditText[FIELD_IDS.length];
        CustomErrorEditLayout[] layouts = new CustomErrorEditLayout[FIELD_IDS.length];
        fieldCount = 0;
        for (int i = 0; i < FIELD_IDS.length; i++) {
            fields[i] = view.findViewById(FIELD_IDS[i]);
            layouts[i] = view.findViewById(FRAME_IDS[i]);
            if (fields[i] != null) {
                fieldCount++;
                watch(i + 1, fields[i], layouts[i]);
            }
        }
        field1 = firstNameInput = amountField = quantityInput = fields[0];
        field2 = lastNameInput = fields[1];
        field3 = address1Input = mDivisionFeeField = fields[2];
        field4 = phoneInput = fields[3];
        field5 = zipInput = fields[4];
        field6 = cityInput = fields[5];
        field1Layout = firstNameError = amountLayout = errorLayout = layouts[0];
        field2Layout = lastNameError = mDivisionNameErrorField = layouts[1];
        field3Layout = address1Error = mDivisionFeeErrorField = layouts[2];
        field4Layout = phoneError = layouts[3];
        field5Layout = zipError = layouts[4];
        field6Layout = cityError = layouts[5];
    }

    private void watch(final int position, EditText field, CustomErrorEditLayout layout) {
        field.addTextChangedListener(new ErrorClearingWatcher(field, layout));
        field.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                onFieldFocusLost(position);
            }
        });
    }

    /**
     * After a field's text changed: clears its error once the text is valid, runs its hook, then
     * checks the page again (typed text may make it valid or, not yet added, invalid).
     */
    @Override
    protected void validateField(EditText field, CustomErrorEditLayout layout) {
        EditText[] fields = {field1, field2, field3, field4, field5, field6};
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] == field) {
                if (layout != null && isFieldTextValid(i + 1, field.getText().toString())) {
                    layout.setError(null);
                }
                onFieldEdited(i + 1);
                updateStepState();
                return;
            }
        }
    }

    protected boolean isFieldTextValid(int position, String text) {
        switch (position) {
            case 1:
                return isValidFirstName(text) && isValidValue(text) && isValidInput(text)
                        && validateQuantity(text) && isValid(text);
            case 2:
                return isValidLastName(text) && isValidName(text);
            case 3:
                return isAddressValid(text) && isValidEmail(text) && isValidFee(text);
            case 4:
                return isValidPhone(text);
            case 5:
                return isValidZip(text);
            case 6:
                return isCityValid(text);
            default:
                return true;
        }
    }

    protected void onFieldEdited(int position) {
        switch (position) {
            case 1:
                onFirstNameEdited();
                onFeesRefreshed();
                break;
            case 2:
                onLastNameEdited();
                break;
            case 3:
                onAddressEdited();
                onEmailEdited();
                break;
            case 4:
                onPhoneEdited();
                break;
            case 5:
                onZipEdited();
                break;
            case 6:
                onCityEdited();
                break;
        }
    }

    protected void onFieldFocusLost(int position) {
        switch (position) {
            case 1:
                onFeesReady();
                break;
            case 4:
                onPhoneFocusLost();
                break;
            case 6:
                onExtraFieldEdited();
                break;
        }
    }

    // Text checks; a page overrides those of its fields. isValidName and isValidFee are also
    // called by the divisions page itself.
    protected boolean isValidFirstName(String value) {
        return true;
    }

    protected boolean isValidLastName(String value) {
        return true;
    }

    protected boolean isAddressValid(String value) {
        return true;
    }

    protected boolean isValidEmail(String value) {
        return true;
    }

    protected boolean isValidPhone(String value) {
        return true;
    }

    protected boolean isValidZip(String value) {
        return true;
    }

    protected boolean isCityValid(String value) {
        return true;
    }

    protected boolean isValidValue(String value) {
        return true;
    }

    protected boolean isValidInput(String value) {
        return true;
    }

    protected boolean validateQuantity(String value) {
        return true;
    }

    protected boolean isValid(String value) {
        return true;
    }

    protected boolean isValidName(String value) {
        return true;
    }

    protected boolean isValidFee(String value) {
        return true;
    }

    // Edit hooks, by field position as above.
    protected void onFirstNameEdited() {
    }

    protected void onLastNameEdited() {
    }

    protected void onAddressEdited() {
    }

    protected void onEmailEdited() {
    }

    protected void onPhoneEdited() {
    }

    protected void onZipEdited() {
    }

    protected void onCityEdited() {
    }

    protected void onFeesRefreshed() {
    }

    // Focus-lost hooks: the city (6), the phone (4) and the fee page's amount (1).
    protected void onExtraFieldEdited() {
    }

    protected void onPhoneFocusLost() {
    }

    protected void onFeesReady() {
    }
}
