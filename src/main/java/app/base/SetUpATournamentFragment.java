package app.base;

import android.view.View;

import com.lorvebex.android.R;

import app.ids.Refreshable;
import app.ids.StepperCallback;
import app.leaderboard.responses.RemoteTask;
import app.model.BaseFlags;
import app.screens.ScreenType;
import tournament.setup.ContactInfoFragment;

import java.util.ArrayList;
import java.util.List;

import me.drozdzynski.library.steppers.SteppersView;
import me.drozdzynski.library.steppers.b_2;

/**
 * Hosts a stepper with two steps, each backed by its own ContactInfoFragment.
 */
public class SetUpATournamentFragment extends TournamentFragment<BaseFlags>
        implements View.OnClickListener, Refreshable, StepperCallback {

    private List steps = new ArrayList<b_2>();
    private SteppersView stepsView;

    public SetUpATournamentFragment() {
    }

    /**
     * The step starts with m(false). The child form's validity listener then switches it to
     * m(true) and back as the input changes.
     */
    private b_2 createFirstStep() {
        final b_2 me = new b_2();

        me.k("Title of second step");
        me.p("Subtitle of step");

        final TextFieldFragment<BaseFlags> fragment = new ContactInfoFragment();
        fragment.setListener(new TextFieldFragment.StepValidityListener() {
            @Override
            public void onStepInvalid() {
                me.m(false);
            }

            @Override
            public void onStepValid() {
                me.m(true);
            }
        });

        me.j(fragment);
        me.m(false);

        return me;
    }

    private b_2 createSecondStep() {
        final b_2 me = new b_2();

        me.k("Title of second step");
        me.p("Subtitle of step");

        final TextFieldFragment<BaseFlags> fragment = new ContactInfoFragment();
        fragment.setListener(new TextFieldFragment.StepValidityListener() {
            @Override
            public void onStepInvalid() {
                me.m(false);
            }

            @Override
            public void onStepValid() {
                me.m(true);
            }
        });

        me.j(fragment);
        me.m(false);

        return me;
    }

    @Override
    protected BaseFlags createDefaultState() {
        return new BaseFlags();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_setup_tournament;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onEvent(final RemoteTask task) {
        switch (task.getType()) {

        }
    }

    @Override
    public void onStepsCompleted() {
    }

    @Override
    protected void initFromState(final BaseFlags state) {
        super.initFromState(state);

        stepsView = (SteppersView) getView().findViewById(R.id.steppersView);

        final SteppersView.a_2 configuration = new SteppersView.a_2();
        configuration.h(this);
        configuration.g(this);

        // Both steps are added to steps before the configuration and the list are handed to
        // stepsView. a() is called last.
        steps.add(createFirstStep());
        steps.add(createSecondStep());

        stepsView.c(configuration);
        stepsView.d(steps);
        stepsView.a();
    }

    @Override
    public String getName() {
        return "SetUpATournamentFragment";
    }

    @Override
    public void onClick(final View view) {
        if (controller == null) {
            return;
        }

        if (!controller.isActive()) {
            return;
        }

        switch (view.getId()) {

        }
    }

    @Override
    public ScreenType getFragmentType() {
        return ScreenType.SetUpATournament;
    }
}
