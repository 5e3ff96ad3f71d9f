/*
 * Shows a single-choice spinner dialog for one form field and returns the chosen position. The
 * factories store the prompt, the current value, the FormField type and, optionally, a
 * string-array resource id in the arguments. onCreateDialog inflates the spinner layout and calls
 * populateSpinner, which picks an adapter by field type and preselects the item matching the
 * current value. The shared selectedIndex field is written first by populateSpinner and then by
 * onItemSelected as the user moves the spinner, and the OK button passes its value to the
 * listener's handleIndex.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import app.adapters2.CountrySpinnerAdapter;
import app.adapters2.StateSpinnerAdapter;
import app.form.FormField;

import com.lorvebex.android.R;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.RegionUtils;

    public class SpinnerDialogFragment extends BaseDialogFragment implements AdapterView.OnItemSelectedListener {

        /**
         * Position reported on OK; it keeps 0 when a State or Country lookup finds no match, since
         * those branches only overwrite it on success.
         */
        private int selectedIndex = 0;

        /**
         * Needed for Gender and TShirtSize, whose branch in populateSpinner reads array_id to load
         * the option strings.
         */
        public static SpinnerDialogFragment newInstanceWithArrayId(String message, String current, int array_id, FormField fieldType) {
            SpinnerDialogFragment fragment = new SpinnerDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("msg", message);
            bundle.putString("current", current);
            bundle.putInt("array_id", array_id);
            bundle.putSerializable("type", fieldType);
            fragment.setArguments(bundle);
            return fragment;
        }

        public static SpinnerDialogFragment newInstance(String message, String current, FormField fieldType) {
            SpinnerDialogFragment fragment = new SpinnerDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("msg", message);
            bundle.putString("current", current);
            bundle.putSerializable("type", fieldType);
            fragment.setArguments(bundle);
            return fragment;
        }

        private void populateSpinner(Spinner fieldSpinner) {
            String current = getArguments().getString("current");
            int array_id = getArguments().getInt("array_id");
            FormField type = (FormField) getArguments().getSerializable("type");
            switch (type) {
                case Gender:
                case TShirtSize: {
                    String[] values = getResources().getStringArray(array_id);
                    // Starts below zero so the loop stops at the first case-insensitive match;
                    // with no match, or a null current value, Math.max below falls back to the
                    // first item.
                    selectedIndex = -1;
                    for (int i = 0; i < values.length && selectedIndex < 0; i++) {
                        if (values[i].equalsIgnoreCase(current)) {
                            selectedIndex = i;
                        }
                    }
                    selectedIndex = Math.max(0, selectedIndex);
                    fieldSpinner.setAdapter(new ArrayAdapter(this.getActivity(), R.layout.dialog_spinner_dropdown_item, values));
                    break;
                }
                case State:
                    StateSpinnerAdapter stateSpinnerAdapter = new StateSpinnerAdapter(getActivity(), false, false, false, true, UserManager.getCountry(), fieldSpinner);
                    fieldSpinner.setAdapter(stateSpinnerAdapter);
                    // The index from the state lookup is used directly as the spinner position, so
                    // it has to follow the same order as this adapter's items.
                    com.lorvebex.android.utils.RegionUtils.State state = RegionUtils.getStateByCode(current, UserManager.getCountry());
                    if (state != null) {
                        selectedIndex = state.getIndex();
                    }
                    break;
                case Country:
                    CountrySpinnerAdapter countrySpinnerAdapter = new CountrySpinnerAdapter(getActivity(), false, false, false, true);
                    fieldSpinner.setAdapter(countrySpinnerAdapter);
                    com.lorvebex.android.utils.RegionUtils.Country country = RegionUtils.getProfileCountryByCode(current);
                    if (country != null) {
                        selectedIndex = country.getIndex();
                    }
                    break;
                case FishLength: {
                    // Builds 400 lengths in quarter steps: index i holds 1 + i × 0.25, so i = 6
                    // gives 2.5 and i = 399 gives 100.75.
                    float[] values = new float[400];
                    for(int i=0;i<400;i++){
                        values[i] = 1f + i * 0.25f;
                    }
                    String[] valuesString = new String[400];
                    for(int i=0;i<400;i++){
                        valuesString[i] = Float.toString(values[i]);
                    }

                    // Matching is on Float.toString text, so a current value of "2.5" selects
                    // index 6, while "2.50" or "2" matches nothing and falls back to index 0.
                    selectedIndex = -1;
                    for (int i = 0; i < valuesString.length && selectedIndex < 0; i++) {
                        if (valuesString[i].equalsIgnoreCase(current)) {
                            selectedIndex = i;
                        }
                    }
                    selectedIndex = Math.max(0, selectedIndex);
                    fieldSpinner.setAdapter(new ArrayAdapter(this.getActivity(), R.layout.dialog_spinner_dropdown_item, valuesString));
                    break;
                }
            }
            fieldSpinner.setSelection(selectedIndex);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            String message = getArguments().getString("msg");
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.getActivity(), R.style.AppTheme_Light));
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View spinnerDialog = inflater.inflate(R.layout.dialog_fragment_spinner, null);
            Spinner fieldSpinner = (Spinner) spinnerDialog.findViewById(R.id.spinner);
            populateSpinner(fieldSpinner);
            // The listener is attached after populateSpinner has set the initial selection, so
            // later user choices overwrite selectedIndex from that starting point.
            fieldSpinner.setOnItemSelectedListener(this);
            builder.setView(spinnerDialog);
            builder.setMessage(message)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The dialog cannot be cancelled, so this OK handler is the only
                            // button path out, and it reports whatever selectedIndex holds at that
                            // moment.
                            listener.handleIndex(SpinnerDialogFragment.this, selectedIndex);
                        }
                    })
                    .setCancelable(false);
            // Create the AlertDialog object and return it
            return builder.create();
        }

        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            // A null parent is ignored, leaving the last stored position in place.
            if (parent == null) return;
            selectedIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    }
