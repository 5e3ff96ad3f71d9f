/*
 * Backs the settings menu list, where each row shows a title and an icon. The constructor picks
 * one of two pairs of title and icon array resources, depending on a flag from UserManager, and
 * resolves the icons to drawable ids once. getView then binds the title and the icon by the same
 * position. adjustPosition converts a row position using the same flag.
 */
package app.settings2;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorvebex.android.R;
import com.lorvebex.android.user.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List items;
    private boolean isFacebookUser;
    private int[] iconIds;

    public SettingsAdapter(Activity activity) {
        this.activity = activity;

        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        items = new ArrayList<>();

        // The flag is read only here, so the rows stay fixed for the adapter's lifetime.
        isFacebookUser = UserManager.isFromFacebook();
        if (isFacebookUser) {
            items.addAll(Arrays.asList(activity.getResources().getStringArray(R.array.settings_items_facebook)));

            TypedArray myTypedArray = activity.getResources().obtainTypedArray(R.array.settings_icons_facebook);
            // getIntArray only supplies an array of the right length. Each slot is then
            // overwritten with the entry's resource id, or -1 when the entry is not a resource
            // reference.
            iconIds = activity.getResources().getIntArray(R.array.settings_icons_facebook);

            for (int i = 0; i < iconIds.length; i++) {
                iconIds[i] = myTypedArray.getResourceId(i,-1);
            }
            // The TypedArray is recycled once the ids have been copied out.
            myTypedArray.recycle();

        } else {
            items.addAll(Arrays.asList(activity.getResources().getStringArray(R.array.settings_items)));

            TypedArray myTypedArray = activity.getResources().obtainTypedArray(R.array.settings_icons);
            iconIds = activity.getResources().getIntArray(R.array.settings_icons);

            for (int i = 0; i < iconIds.length; i++) {
                iconIds[i] = myTypedArray.getResourceId(i,-1);
            }
            myTypedArray.recycle();
        }
    }

    ViewHolder createViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) convertView.findViewById(com.yalantis.ucrop.R.id.title);
        holder.iconView = (ImageView) convertView.findViewById(com.yalantis.ucrop.R.id.icon);

        return holder;
    }

    @Override
    public String getItem(int position) {
        if (null == items) {
            return null;
        }

        return (String) items.get(position);
    }

    public int adjustPosition(int position) {
        // When the flag is set, positions from 1 upward shift by one: 0 stays 0, 1 becomes 2, and
        // 3 becomes 4.
        return isFacebookUser && position >= 1 ? position + 1 : position;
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
            convertView = inflater.inflate(R.layout.list_item_settings, parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Icon ids are indexed by row position, so the icon array needs at least as many entries
        // as the title array.
        Drawable icon = ContextCompat.getDrawable(activity, iconIds[position]);

        holder.iconView.setImageDrawable(icon);
        holder.titleView.setText(object);

        return convertView;
    }

    /**
     * Holds a row's icon and title views and is kept in the row's tag for reuse.
     */
    static class ViewHolder {
        public ImageView iconView;
        public TextView titleView;
    }
}
