/*
 * Backs a list of on/off settings, each row pairing a label with a switch. getView sets each
 * switch's state from AppSettings or a constant, and tags the switch with its row position. It
 * then attaches the single listener passed to the constructor, so one callback serves every row
 * and tells them apart by the tag.
 */
package app.settings2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.lorvebex.android.R;
import com.lorvebex.android.utils.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SwitchSettingsAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List items;

    /**
     * Shared by every row's switch; each callback receives the switch, whose tag holds its row
     * position.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    private w7.UserPreferences stateHolder = new w7.UserPreferences();

    public SwitchSettingsAdapter(Activity activity, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.activity = activity;

        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        items = new ArrayList<>();
        items.addAll(Arrays.asList(activity.getResources().getStringArray(R.array.settings_settings)));

        this.checkedChangeListener = checkedChangeListener;
    }

    ViewHolder createViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) convertView.findViewById(com.yalantis.ucrop.R.id.title);
        holder.toggleView = (SwitchCompat) convertView.findViewById(R.id.toggle);

        return holder;
    }

    @Override
    public String getItem(int position) {
        if (null == items) {
            return null;
        }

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
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.list_item_settings_settings, parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(object);

        // Detaching the listener first stops setChecked below, and any state a recycled switch
        // carries, from firing the caller's listener during binding.
        holder.toggleView.setOnCheckedChangeListener(null);

        // Rows 2 and 3 always show as on. Positions above 3 set nothing, so a recycled switch
        // keeps its previous state.
        switch (position) {
            case 0:
                holder.toggleView.setChecked(AppSettings.isSoundEnabled());
                break;
            case 1:
                holder.toggleView.setChecked(AppSettings.isNotificationEnabled());
                break;
            case 2:
            case 3:
                holder.toggleView.setChecked(true);
                break;
        }

        // The tag is refreshed on every bind because a recycled switch may have belonged to
        // another row.
        holder.toggleView.setTag(position);
        holder.toggleView.setOnCheckedChangeListener(checkedChangeListener);

        return convertView;
    }


    static class ViewHolder {
        public TextView titleView;
        public SwitchCompat toggleView;
    }
}
