/*
 * Shows photo instructions with two buttons, and both continue to the next instructions step for
 * the same tournament and participation id. The don't-show button also switches off the
 * show-photo-instructions flag in the loading state before moving on. The participation id comes
 * from the fragment arguments, and the settings menu item is hidden on this screen.
 */
package app.base;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import app.model.BaseFlags;
import app.navigation.TournamentNavigator;
import app.screens.ScreenType;

import com.lorvebex.android.R;
import com.lorvebex.android.utils.ToolbarHelper;

public class InstructionsFragment extends TournamentFragment<BaseFlags>
        implements View.OnClickListener {

    /**
     * Reads the long stored under participation_id; getArguments must be non-null, and a missing
     * key yields 0.
     */
    private long getParticipationIdArg() {
        return getArguments().getLong("participation_id");
    }

    private Button okButton;

    private Button dontShowButton;

    @Override
    protected BaseFlags createDefaultState() {
        return new BaseFlags();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_instructions;
    }

    @Override
    protected void initFromState(BaseFlags loadingState) {
        super.initFromState(loadingState);
        okButton = (Button) getView().findViewById(R.id.ok);
        dontShowButton = (Button) getView().findViewById(R.id.dont_show);
        okButton.setOnClickListener(this);
        dontShowButton.setOnClickListener(this);
    }

    @Override
    public String getName() {
        return "InstructionsFragment";
    }

    @Override
    public void setHomeIcon(Toolbar toolbar) {
        ToolbarHelper.setBackIcon(getActivity(), toolbar);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok) {
            onOkClicked();
        } else if (id == R.id.dont_show) {
            onDontShowAgain();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        // Guarded because the menu may not contain the settings item.
        if (settingsItem != null) {
            settingsItem.setVisible(false);
        }
    }

    @Override
    public ScreenType getFragmentType() {
        return ScreenType.Instructions;
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.instructions);
    }

    public void onDontShowAgain() {
        // This flag change is the only difference from onOkClicked; both then navigate in the same
        // way.
        loadingState.setShowPhotoInstructions(false);
        TournamentNavigator.openInstructionsGo(controller, requireTournament2(),
                getParticipationIdArg());
    }

    public void onOkClicked() {
        TournamentNavigator.openInstructionsGo(controller, requireTournament2(),
                getParticipationIdArg());
    }

    @Override
    public boolean isOptionEnabled() {
        // Without a controller nothing happens and false is returned; otherwise the screen is
        // finished to the left and true is returned.
        if (controller == null) {
            return false;
        }

        TournamentNavigator.finishScreenLeft(controller);
        return true;

    }
}
