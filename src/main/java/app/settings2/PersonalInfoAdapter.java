/*
 * Backs a list of personal profile fields. Each row shows a label from a string array resource
 * and, beneath it, the matching value read from UserManager. Labels are loaded once in the
 * constructor, while values are read each time a row is bound, so a redraw shows current profile
 * data. Rows are recycled through a ViewHolder kept in each row view's tag.
 */
package app.settings2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvebex.android.R;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.RegionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PersonalInfoAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List items;

    public PersonalInfoAdapter(Activity activity) {
        this.activity = activity;

        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        items = new ArrayList<>();
        // The order of this array must match the position switch in getView, which maps positions
        // 0 to 10 to fixed profile fields.
        items.addAll(Arrays.asList(activity.getResources().getStringArray(R.array.settings_personal_information)));
    }

    /**
     * Looks up the two text views once per inflated row, so later binds skip findViewById.
     */
    ViewHolder createViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) convertView.findViewById(com.yalantis.ucrop.R.id.title);
        holder.subtitleView = (TextView) convertView.findViewById(R.id.subtitle);

        return holder;
    }

    @Override
    public String getItem(int position) {
        if (null == items) {
            return null;
        }

        // An out-of-range position throws from List.get rather than returning null.
        return (String) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        if (null == items) {
            return 0;
        }

        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String object = getItem(position);

        ViewHolder holder;
        // A null convertView means a new row must be inflated and tagged; otherwise the holder
        // stored in the tag is reused.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.list_item_personal_info, parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(object);

        // Positions above 10 set no subtitle, so a recycled row keeps whatever subtitle it showed
        // last.
        switch (position) {
            case 0:
                holder.subtitleView.setText(UserManager.getEmail());
                break;
            case 1:
                holder.subtitleView.setText(UserManager.getPhoneNumber());
                break;
            case 2:
                holder.subtitleView.setText(UserManager.getAddress1());
                break;
            case 3:
                holder.subtitleView.setText(UserManager.getAddress2());
                break;
            case 4:
                holder.subtitleView.setText(UserManager.getCity());
                break;
            case 5:
                // The state name is looked up from its code together with the country code. A
                // missing code or a failed lookup clears the subtitle, so a recycled row shows no
                // stale value.
                String stateCode = UserManager.getState();
                String countryCode = UserManager.getCountry();

                if (stateCode != null) {
                    RegionUtils.State state = RegionUtils.getStateByCode(stateCode, countryCode);
                    if (state != null) {
                        holder.subtitleView.setText(state.getName());
                    } else {
                        holder.subtitleView.setText(null);
                    }
                } else {
                    holder.subtitleView.setText(null);
                }
                break;
            case 6:
                String countryCode2 = UserManager.getCountry();

                if (countryCode2 != null) {
                    // The country name comes from a lookup by code; null at either step clears the
                    // subtitle.
                    RegionUtils.Country country2 = RegionUtils.getProfileCountryByCode(countryCode2);
                    if (country2 != null) {
                        holder.subtitleView.setText(country2.getName());
                    } else {
                        holder.subtitleView.setText(null);
                    }
                } else {
                    holder.subtitleView.setText(null);
                }
                break;
            case 7:
                holder.subtitleView.setText(UserManager.getZipCode());
                break;
            case 8:
                holder.subtitleView.setText(UserManager.getBirthdate());
                break;
            case 9:
                holder.subtitleView.setText(UserManager.getGender());
                break;
            case 10:
                holder.subtitleView.setText(UserManager.getTshirtSize());
                break;
        }

        return convertView;
    }


    /**
     * Caches a row's title and subtitle views and is stored as the row view's tag.
     */
    static class ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
    }
}
