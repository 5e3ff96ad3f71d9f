package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import com.lorvebex.android.R;
import com.lorvebex.android.utils.RegionUtils;

import java.util.Collections;
import java.util.List;

/**
 * The states of one country for a spinner; without a country the list is empty. With a placeholder,
 * position 0 is an empty "choose" entry whose item is null, and a state of index n sits at position
 * n + 1. The spinner it fills is kept so that choosing a state selects its row.
 */
public class StateSpinnerAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final boolean showCodes;
    private final boolean spinnerLayout;
    private final boolean withPlaceholder;
    private final Spinner spinner;
    private RegionUtils.Country country;
    private List<RegionUtils.State> states = Collections.emptyList();

    /**
     * @param showCodes       the closed spinner shows the state code instead of the name
     * @param spinnerLayout   the form spinner rows; otherwise the plain rows of a dialog
     * @param withPlaceholder position 0 is the empty entry
     * @param profile         countryCode names a profile country; otherwise a tournament country
     */
    public StateSpinnerAdapter(Context context, boolean showCodes, boolean spinnerLayout,
                               boolean withPlaceholder, boolean profile, String countryCode,
                               Spinner spinner) {
        this(context, showCodes, spinnerLayout, withPlaceholder, profile,
                profile ? RegionUtils.getProfileCountryByCode(countryCode) : RegionUtils.getCountryByCode(countryCode),
                spinner);
    }

    public StateSpinnerAdapter(Context context, boolean showCodes, boolean spinnerLayout,
                               boolean withPlaceholder, boolean profile, RegionUtils.Country country,
                               Spinner spinner) {
        this.inflater = LayoutInflater.from(context);
        this.showCodes = showCodes;
        this.spinnerLayout = spinnerLayout;
        this.withPlaceholder = withPlaceholder;
        this.spinner = spinner;
        setCountry(country);
    }

    public RegionUtils.Country getCountry() {
        return country;
    }

    /** Shows the states of country (none for null) with nothing chosen; the same country keeps its state. */
    public void setCountry(RegionUtils.Country country) {
        if (country != null && this.country != null && country.getCode().equalsIgnoreCase(this.country.getCode())) {
            return;
        }
        this.country = country;
        states = country == null ? Collections.<RegionUtils.State>emptyList() : RegionUtils.getStates(country.getCode());
        notifyDataSetChanged();
        setSelectedPosition(0);
    }

    /** The state of the selected row, or null. */
    public RegionUtils.State getState() {
        return spinner == null ? null : (RegionUtils.State) spinner.getSelectedItem();
    }

    /** Shows the states of the state's country and selects it. */
    public void setState(RegionUtils.State state) {
        if (state == null) {
            setSelectedPosition(0);
            return;
        }
        if (country == null || !country.getCode().equalsIgnoreCase(state.getCountryCode())) {
            RegionUtils.Country stateCountry = RegionUtils.getProfileCountryByCode(state.getCountryCode());
            setCountry(stateCountry != null ? stateCountry : RegionUtils.getCountryByCode(state.getCountryCode()));
        }
        selectState(state);
    }

    /** Selects the row of state among the current country's states. */
    public void selectState(RegionUtils.State state) {
        setSelectedPosition(state.getIndex() + (withPlaceholder ? 1 : 0));
    }

    public void setSelectedPosition(int position) {
        if (spinner != null && spinner.getAdapter() == this) {
            spinner.setSelection(position);
        }
    }

    @Override
    public int getCount() {
        return states.size() + (withPlaceholder ? 1 : 0);
    }

    @Override
    public RegionUtils.State getItem(int position) {
        int index = withPlaceholder ? position - 1 : position;
        return index < 0 ? null : states.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RegionUtils.State state = getItem(position);
        String text = state == null ? null : (showCodes ? state.getCode() : state.getName());
        return CountrySpinnerAdapter.bindRow(inflater, spinnerLayout ? R.layout.list_item_spinner_division : R.layout.dialog_spinner_dropdown_item,
                convertView, parent, text, R.string.dialog_choose_state);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        RegionUtils.State state = getItem(position);
        return CountrySpinnerAdapter.bindRow(inflater, spinnerLayout ? R.layout.list_item_spinner_division_dropdown : R.layout.dialog_spinner_dropdown_item,
                convertView, parent, state == null ? null : state.getName(), R.string.dialog_choose_state);
    }
}
