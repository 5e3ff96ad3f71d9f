/*
 * Hosts a two-step stepper for setting up a tournament. initFromState builds two SteppersItem
 * entries, each wrapping a ContactInfoFragment whose StepValidityListener turns that step's
 * continue button on and off. It then registers this fragment as the finish and cancel listener
 * and builds the SteppersView. The refresh, event, cancel and click handlers do nothing beyond the
 * click guards.
 */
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

import me.drozdzynski.library.steppers.SteppersItem;
import me.drozdzynski.library.steppers.SteppersView;

public class SetUpATournamentFragment extends TournamentFragment<BaseFlags>
        implements View.OnClickListener, Refreshable, StepperCallback {

    /**
     * Raw list of SteppersItem entries, filled in initFromState and handed to stepsView.setItems.
     */
    private List steps = new ArrayList<SteppersItem>();
    private SteppersView stepsView;

    public SetUpATournamentFragment() {
    }

    /**
     * The step starts with continue off. The child form's validity listener then switches it on
     * and back off as the input changes.
     */
    private SteppersItem createFirstStep() {
        // Declared final so the anonymous listener below can change this item's continue button.
        final SteppersItem me = new SteppersItem();

        me.setLabel("Title of first step");
        me.setSubLabel("Subtitle of step");

        final TextFieldFragment<BaseFlags> fragment = new ContactInfoFragment();
        fragment.setListener(new TextFieldFragment.StepValidityListener() {
            @Override
            public void onStepInvalid() {
                me.setPositiveButtonEnable(false);
            }

            @Override
            public void onStepValid() {
                me.setPositiveButtonEnable(true);
            }
        });

        me.setFragment(fragment);
        me.setPositiveButtonEnable(false);

        return me;
    }

    /**
     * Wired the same way as createFirstStep, with only the labels different.
     */
    private SteppersItem createSecondStep() {
        final SteppersItem me = new SteppersItem();

        me.setLabel("Title of second step");
        me.setSubLabel("Subtitle of step");

        final TextFieldFragment<BaseFlags> fragment = new ContactInfoFragment();
        fragment.setListener(new TextFieldFragment.StepValidityListener() {
            @Override
            public void onStepInvalid() {
                me.setPositiveButtonEnable(false);
            }

            @Override
            public void onStepValid() {
                me.setPositiveButtonEnable(true);
            }
        });

        me.setFragment(fragment);
        me.setPositiveButtonEnable(false);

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

    /**
     * The switch has no cases, so every RemoteTask is ignored.
     */
    @Override
    public void onEvent(final RemoteTask task) {
        switch (task.getType()) {

        }
    }

    @Override
    public void onCancelRequested() {
    }

    @Override
    protected void initFromState(final BaseFlags state) {
        super.initFromState(state);

        stepsView = (SteppersView) getView().findViewById(R.id.steppersView);

        final SteppersView.Config configuration = new SteppersView.Config();
        // This fragment is passed as both the finish and the cancel listener.
        configuration.setOnFinishListener(this);
        configuration.setOnCancelListener(this);

        // Both steps are added to steps before the configuration and the list are handed to
        // stepsView. build() is called last.
        steps.add(createFirstStep());
        steps.add(createSecondStep());

        stepsView.setConfig(configuration);
        stepsView.setItems(steps);
        // build() runs after setConfig and setItems, so the view is built from both the listeners
        // and the two steps.
        stepsView.build();
    }

    @Override
    public String getName() {
        return "SetUpATournamentFragment";
    }

    /**
     * After the controller checks the switch has no cases, so every click is ignored.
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

        }
    }

    @Override
    public ScreenType getFragmentType() {
        return ScreenType.SetUpATournament;
    }
}
