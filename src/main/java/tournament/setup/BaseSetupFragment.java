package tournament.setup;

import android.view.View;
import android.widget.TextView;

import com.lorvebex.android.R;

import app.model.BaseFlags;
import ui.datepicker.DateTimePickerFragment;

/**
 * Base of the set-up pages that handle their own clicks and may pick a start and an end date
 * (the start_date and end_date views). A picked date reaches the page as onFragmentRecreate.
 */
public abstract class BaseSetupFragment extends StepperFragment implements View.OnClickListener {

    protected TextView startDateView;
    protected TextView endDateView;
    /** The picked dates as the picker wrote them; null until one is picked. */
    protected String startDateText;
    protected String endDateText;

    private boolean datePickersEnabled = true;

    @Override
    protected void bindViews(BaseFlags state) {
        super.bindViews(state);
        setStartDateView(requireView().findViewById(R.id.start_date));
        setEndDateView(requireView().findViewById(R.id.end_date));
    }

    public void setStartDateView(TextView view) {
        startDateView = view;
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    public void setEndDateView(TextView view) {
        endDateView = view;
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    public void setStartDateText(String text) {
        startDateText = text;
    }

    public void setEndDateText(String text) {
        endDateText = text;
    }

    /** When off, a click on a date view opens no picker unless the page opens it itself. */
    public void setDatePickersEnabled(boolean enabled) {
        datePickersEnabled = enabled;
    }

    @Override
    public void onClick(View view) {
        onViewClick(view);
    }

    /** A click on a view of the page; the date views open their pickers by default. */
    protected void onViewClick(View view) {
        if (!datePickersEnabled) {
            return;
        }
        if (view == startDateView) {
            showDatePicker(true);
        } else if (view == endDateView) {
            showDatePicker(false);
        }
    }

    protected void showDatePicker(boolean isStart) {
        showDatePicker(isStart, null, null);
    }

    /** Opens the date picker for the start or the end date, bounded by minDate and maxDate. */
    protected void showDatePicker(boolean isStart, String minDate, String maxDate) {
        if (controller == null) {
            return;
        }
        controller.showDialogFragment(DateTimePickerFragment.Factory.create(isStart,
                isStart ? startDateText : endDateText, minDate, maxDate, false),
                "DateTimePickerFragment");
    }
}
