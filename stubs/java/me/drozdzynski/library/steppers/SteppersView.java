/*
 * Stand-in for the steppers library (me.drozdzynski.library.steppers), which no registry serves.
 * Written from the app's calls only: a vertical stepper that shows the current step's title, hosts
 * its fragment in a container and has back and continue buttons.
 */
package me.drozdzynski.library.steppers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class SteppersView extends LinearLayout {

    /** Told when continue is pressed on the last step. */
    public interface OnFinishListener {
        void onFinish();
    }

    /** Told when back is pressed on the first step. */
    public interface OnCancelListener {
        void onCancel();
    }

    /** A step's fragment that implements this is told each time its step is shown. */
    public interface OnStepShownListener {
        void onStepShown();
    }

    public static class Config {
        private OnFinishListener finishListener;
        private OnCancelListener cancelListener;
        private FragmentManager fragmentManager;
        private int labelledStep;
        private String continueLabel;

        public void setOnFinishListener(OnFinishListener listener) {
            finishListener = listener;
        }

        public void setOnCancelListener(OnCancelListener listener) {
            cancelListener = listener;
        }

        /** The manager that hosts the steps' fragments. */
        public void setFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        /** The continue button of step number stepNumber (counted from 1) shows label. */
        public void setContinueLabel(int stepNumber, String label) {
            labelledStep = stepNumber;
            continueLabel = label;
        }
    }

    /** Redraws the current step, e.g. after its state changed. */
    public class StepsAdapter {
        public void notifyDataSetChanged() {
            showStep(current, false);
        }
    }

    private final StepsAdapter adapter = new StepsAdapter();
    private Config config = new Config();
    private List<SteppersItem> items = new ArrayList<>();
    private int current;
    private Fragment shownFragment;
    private TextView titleView;
    private TextView subtitleView;
    private FrameLayout container;
    private Button backButton;
    private Button continueButton;

    public SteppersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /** The list is kept, so changes to it show after notifyStepsChanged. */
    public void setItems(List<SteppersItem> items) {
        this.items = items;
    }

    public StepsAdapter getSteppersAdapter() {
        return adapter;
    }

    /** Lays the stepper out once and shows the current step (the first one at the start). */
    public void build() {
        if (container == null) {
            titleView = new TextView(getContext());
            addView(titleView);
            subtitleView = new TextView(getContext());
            addView(subtitleView);
            container = new FrameLayout(getContext());
            container.setId(View.generateViewId());
            addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            LinearLayout buttons = new LinearLayout(getContext());
            backButton = new Button(getContext());
            backButton.setTag("steppers_back");
            backButton.setOnClickListener(v -> back());
            continueButton = new Button(getContext());
            continueButton.setTag("steppers_continue");
            continueButton.setOnClickListener(v -> next());
            buttons.addView(backButton);
            buttons.addView(continueButton);
            addView(buttons);
        }
        showStep(current, true);
    }

    /** Shows the step list again after steps were added, removed or replaced. */
    public void notifyStepsChanged() {
        showStep(current, false);
    }

    private void next() {
        SteppersItem item = items.get(current);
        if (!item.positiveButtonEnabled
                || item.leaveListener != null && !item.leaveListener.onLeave(current)) {
            return;
        }
        if (current < items.size() - 1) {
            showStep(current + 1, true);
        } else if (config.finishListener != null) {
            config.finishListener.onFinish();
        }
    }

    private void back() {
        if (current > 0) {
            showStep(current - 1, true);
        } else if (config.cancelListener != null) {
            config.cancelListener.onCancel();
        }
    }

    private void showStep(int position, boolean reached) {
        if (container == null || items.isEmpty()) {
            return;
        }
        current = Math.max(0, Math.min(position, items.size() - 1));
        for (SteppersItem each : items) {
            each.owner = this;
        }
        SteppersItem item = items.get(current);
        titleView.setText(item.label);
        subtitleView.setText(item.subLabel);
        subtitleView.setVisibility(item.subLabel == null ? GONE : VISIBLE);
        Fragment fragment = item.getFragment();
        FragmentManager manager = config.fragmentManager;
        if (manager == null && getContext() instanceof FragmentActivity) {
            manager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        }
        if (fragment != null && fragment != shownFragment && manager != null) {
            manager.beginTransaction().replace(container.getId(), fragment).commit();
            shownFragment = fragment;
        }
        updateButtons();
        if (fragment instanceof OnStepShownListener) {
            ((OnStepShownListener) fragment).onStepShown();
        }
        if (reached) {
            item.notifyReached(current);
        }
    }

    void updateButtons() {
        if (continueButton == null || items.isEmpty()) {
            return;
        }
        continueButton.setEnabled(items.get(current).positiveButtonEnabled);
        boolean labelled = config.continueLabel != null && config.labelledStep == current + 1;
        continueButton.setText(labelled ? config.continueLabel : "Continue");
        backButton.setText(current == 0 ? "Cancel" : "Back");
    }
}
