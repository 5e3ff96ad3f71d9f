package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvebex.android.R;
import com.lorvebex.android.utils.RegionUtils;

import java.util.List;

/**
 * Countries for a spinner: the profile countries (every country) or the tournament countries. With
 * a placeholder, position 0 is an empty "choose" entry whose item is null, and a country of index n
 * sits at position n + 1.
 */
public class CountrySpinnerAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final boolean showCodes;
    private final boolean spinnerLayout;
    private final boolean withPlaceholder;
    private final List<RegionUtils.Country> countries;

    /**
     * @param showCodes       the closed spinner shows the country code instead of the name
     * @param spinnerLayout   the form spinner rows; otherwise the plain rows of a dialog
     * @param withPlaceholder position 0 is the empty entry
     * @param profile         the profile countries; otherwise the tournament countries
     */
    public CountrySpinnerAdapter(Context context, boolean showCodes, boolean spinnerLayout,
                                 boolean withPlaceholder, boolean profile) {
        this.inflater = LayoutInflater.from(context);
        this.showCodes = showCodes;
        this.spinnerLayout = spinnerLayout;
        this.withPlaceholder = withPlaceholder;
        this.countries = profile ? RegionUtils.getProfileCountries() : RegionUtils.getCountries();
    }

    @Override
    public int getCount() {
        return countries.size() + (withPlaceholder ? 1 : 0);
    }

    @Override
    public RegionUtils.Country getItem(int position) {
        int index = withPlaceholder ? position - 1 : position;
        return index < 0 ? null : countries.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RegionUtils.Country country = getItem(position);
        String text = country == null ? null : (showCodes ? country.getCode() : country.getName());
        return bindRow(inflater, spinnerLayout ? R.layout.list_item_spinner_division : R.layout.dialog_spinner_dropdown_item,
                convertView, parent, text, R.string.dialog_choose_country);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        RegionUtils.Country country = getItem(position);
        return bindRow(inflater, spinnerLayout ? R.layout.list_item_spinner_division_dropdown : R.layout.dialog_spinner_dropdown_item,
                convertView, parent, country == null ? null : country.getName(), R.string.dialog_choose_country);
    }

    /** A row of layoutRes showing text, or the placeholder text when text is null. */
    static View bindRow(LayoutInflater inflater, int layoutRes, View convertView, ViewGroup parent,
                        String text, int placeholderRes) {
        View view = convertView;
        // The tag records which layout a recycled view came from.
        if (view == null || !Integer.valueOf(layoutRes).equals(view.getTag())) {
            view = inflater.inflate(layoutRes, parent, false);
            view.setTag(layoutRes);
        }
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        if (text != null) {
            textView.setText(text);
        } else {
            textView.setText(placeholderRes);
        }
        return view;
    }
}
