/*
 * Landing screen with two buttons, register and sign in. Each one opens another screen through
 * TournamentNavigator, provided the controller exists and is active.
 */
package app.base;

import android.view.View;
import android.widget.Button;

import com.lorvebex.android.R;

import app.model.BaseFlags;
import app.navigation.TournamentNavigator;
import app.screens.ScreenType;

public class StartFragment extends TournamentFragment<BaseFlags>
        implements View.OnClickListener {

    private Button signInButton;
    private Button registerButton;

    public StartFragment() {
    }

    @Override
    protected BaseFlags createDefaultState() {
        return new BaseFlags();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_start;
    }

    @Override
    protected void initFromState(final BaseFlags state) {
        super.initFromState(state);

        signInButton = (Button) getView().findViewById(R.id.sign_in);
        registerButton = (Button) getView().findViewById(R.id.register);

        signInButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public String getName() {
        return "StartFragment";
    }

    /**
     * Register opens the same navigator target as SignInFragment's register button. Sign-in opens
     * openFifthActionTaker, not the openFourthActionTaker target used by RegisterFragment's
     * sign-in button.
     */
    @Override
    public void onClick(final View view) {
        if (controller == null) {
            return;
        }

        if (!controller.isActive()) {
            return;
        }

        switch (view.getId()) {
            case R.id.register:
                TournamentNavigator.openThirdActionTaker(getDialogController());
                break;
            case R.id.sign_in:
                TournamentNavigator.openFifthActionTaker(getDialogController());
                break;
        }
    }

    @Override
    public ScreenType getFragmentType() {
        return ScreenType.Start;
    }
}
