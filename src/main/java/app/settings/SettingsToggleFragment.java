/*
 * Shows a list of switches built by SwitchSettingsAdapter and applies each toggle to AppSettings.
 * The switch tag picks the setting: 0 is sound and 1 is notifications. Switches tagged 2 and 3
 * store nothing. Turning them off only shows a hint message through controller, and turning them
 * on does nothing.
 */
package app.settings;

import android.widget.CompoundButton;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.utils.AppSettings;

import app.model.BaseFlags;
import app.leaderboard.responses.RemoteTask;
import app.screens.ScreenType;
import app.settings2.SwitchSettingsAdapter;

public class SettingsToggleFragment extends ToolbarBaseFragment<BaseFlags>
        implements CompoundButton.OnCheckedChangeListener {

    @Override
    public String getName() {
        return "SettingsSettingsFragment";
    }

    @Override
    public void onEvent(RemoteTask task) {

    }

    @Override
    protected void initFromState(BaseFlags state) {
        super.initFromState(state);

        // This fragment is passed as the checked-change listener, so every switch in the list
        // reports to onCheckedChanged.
        getListView().setAdapter(new SwitchSettingsAdapter(getActivity(), this));
    }

    @Override
    protected String getDialogTitle() {
        return FDApplication.getInstance().getString(R.string.settings_settings);
    }

    /**
     * Changes are ignored unless controller exists and isReady. The switch tag must be an
     * Integer, or the cast throws.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(controller != null && controller.isReady()) {
            int type = (Integer) buttonView.getTag();

            if (isChecked) {
                // For example, turning on the switch tagged 1 calls setNotificationEnabled(true).
                // Tags 2 and 3 have no case when turned on.
                switch (type) {
                    case 0:
                        AppSettings.setSoundEnabled(true);
                        break;
                    case 1:
                        AppSettings.setNotificationEnabled(true);
                        break;
                }
            } else {
                switch (type) {
                    case 0:
                        AppSettings.setSoundEnabled(false);
                        break;
                    case 1:
                        AppSettings.setNotificationEnabled(false);
                        break;
                    // Turning off tag 2 or 3 changes no setting. It only shows the email or texts
                    // hint.
                    case 2:
                        controller.showMessage(getString(R.string.settings_email_hint));
                        break;
                    case 3:
                        controller.showMessage(getString(R.string.settings_texts_hint));
                        break;
                }
            }
        }
    }

    @Override
    public ScreenType getFragmentType() {
        return ScreenType.SettingsSettings;
    }

    @Override
    protected BaseFlags createDefaultState() {
        return new BaseFlags();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_list;
    }
}
