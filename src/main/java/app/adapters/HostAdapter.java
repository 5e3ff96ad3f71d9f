package app.adapters;

import android.app.Activity;

import com.lorvebex.android.model.Host;
import com.tokenautocomplete.FilteredArrayAdapter;

import java.util.Locale;

/**
 * Suggests the user's contacts as invite receivers. A contact stays in the list while its name or
 * email contains the typed text, ignoring case.
 */
public class HostAdapter extends FilteredArrayAdapter<Host> {

    public HostAdapter(Activity activity, Host[] hosts) {
        super(activity, android.R.layout.simple_list_item_1, hosts);
    }

    @Override
    protected boolean keepObject(Host host, String mask) {
        String typed = mask.toLowerCase(Locale.ROOT);
        String email = host.getEmail();
        return host.getName().toLowerCase(Locale.ROOT).contains(typed)
                || (email != null && email.toLowerCase(Locale.ROOT).contains(typed));
    }
}
