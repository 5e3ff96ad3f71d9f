/*
 * Shows a dialog where the user picks a date, then switches to a time page, and returns the
 * combined moment, clamped to optional bounds, to the hosting context. create packs the options
 * into arguments, and onCreateView reads them and applies the bounds and initial value. onClick
 * and onDateChanged keep the chosen date in the year, month and dayOfMonth fields. submitSelection
 * joins those fields with the time picker and sends formatted text plus epoch millis to listener2.
 */
package ui.datepicker

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.TimePicker
import android.widget.ViewSwitcher

import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.DialogFragment

import app.dialog.BaseDialogFragment
import app.fragments.FragmentProgressListener

import com.lorvebex.android.R

import w7.UserPreferences

import java.text.DateFormat
import java.text.ParseException
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class DateTimePickerFragment : BaseDialogFragment(), View.OnClickListener, DatePicker.OnDateChangedListener {

    companion object Factory {

        /**
         * Date strings must be in UserPreferences.dateTimeFormat; null or empty bounds are left
         * out of the arguments, so onCreateView treats them as absent.
         */
        fun create(isStart: Boolean, initialDate: String?, minDate: String?,
                   maxDate: String?, resultToFragment: Boolean = false): DateTimePickerFragment {
            val args = Bundle()
            args.putBoolean("RESULT_TO_FRAGMENT", resultToFragment)
            args.putBoolean("IS_START", isStart)
            args.putString("INITIAL_DATE", initialDate)
            if (!TextUtils.isEmpty(maxDate)) {
                args.putString("MAX_DATE", maxDate)
            }
            if (!TextUtils.isEmpty(minDate)) {
                args.putString("MIN_DATE", minDate)
            }

            val pickerFragment = DateTimePickerFragment()
            pickerFragment.arguments = args
            pickerFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
            return pickerFragment
        }
    }

    private lateinit var switcher: ViewSwitcher
    lateinit var datePicker: DatePicker
    /**
     * Selected date, with a zero-based month as Calendar uses; filled from the initial date,
     * onDateChanged or the choose_time click, and read by submitSelection.
     */
    private var year: Int = 0
    private var month: Int = 0
    private var dayOfMonth: Int = 0
    private lateinit var timePicker: TimePicker
    /**
     * Added when a choice falls below the picker minimum; it cancels the 10000 ms subtracted from
     * the parsed minimum in onCreateView.
     */
    private var minTimeOffsetMillis = 10000

    private var listener2: FragmentProgressListener? = null
    private var dateFormat: DateFormat
    private var timeFormat: DateFormat

    init {
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH)
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.ENGLISH)
        timeFormat.timeZone = TimeZone.getTimeZone("GMT+0")
    }

    private fun onCancel(v: View) {
        listener?.onHandled(this)
        dismiss()
    }

    private fun submitSelection() {
        val c = Calendar.getInstance()

        val hour = timePicker.hour
        val minute = timePicker.minute

        c.set(year, month, dayOfMonth, hour, minute)
        // The six-argument call also sets seconds to zero.
        c.set(year, month, dayOfMonth, hour, minute, 0)

        var dateTimeMillis = c.timeInMillis
        // Example: the minimum string parses to T, so datePicker.minDate is T - 10000, and an
        // earlier choice becomes T - 10000 + 10000 = T, the requested minimum.
        if (dateTimeMillis < datePicker.minDate) {
            dateTimeMillis = datePicker.minDate + minTimeOffsetMillis
        }
        if (dateTimeMillis > datePicker.maxDate) {
            dateTimeMillis = datePicker.maxDate
        }

        val newDate = Date(dateTimeMillis)

        // The text is lowercased in the device locale before it is sent along with the raw millis.
        var date = UserPreferences.dateTimeFormat.format(newDate)
        date = date.lowercase(Locale.getDefault())

        listener2?.onProgress(this, date, dateTimeMillis)
        dismiss()
    }

    /**
     * Sets 12:00, used when no initial date is given.
     */
    private fun resetTime(timePicker: TimePicker?) {
        timePicker?.hour = 12
        timePicker?.minute = 0
    }

    private fun setTime(hour: Int, minute: Int, timePicker: TimePicker?) {
        timePicker?.hour = hour
        timePicker?.minute = minute
    }

    override fun attachListener(context: Context) {
        super.attachListener(context)

        try {
            // Throws a ClassCastException naming the context if the context does not implement the
            // interface.
            listener2 = context as FragmentProgressListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement IDatePickerListener")
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Copies the picker date into the fields before showing the time page, because
            // onDateChanged is only registered when an initial date was given.
            R.id.choose_time -> {
                year = datePicker.year
                month = datePicker.month
                dayOfMonth = datePicker.dayOfMonth

                // Child 1 is the time page and child 0 the date page; submitSelection reads the
                // fields captured here.
                switcher.displayedChild = 1
            }
            R.id.back_to_date -> {
                switcher.displayedChild = 0
            }
            R.id.ok -> submitSelection()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val contextThemeWrapper = ContextThemeWrapper(activity, R.style.AppTheme_Light)
        val localInflater = inflater.cloneInContext(contextThemeWrapper)

        val start = requireArguments().getBoolean("IS_START")
        val initialDate = requireArguments().getString("INITIAL_DATE")
        val minDate = requireArguments().getString("MIN_DATE")
        val maxDate = requireArguments().getString("MAX_DATE")

        // Inflated with attachToRoot true, so the returned view is the container when one is
        // passed.
        val root = localInflater.inflate(R.layout.dialog_fragment_date_picker, container, true)

        datePicker = root.findViewById(R.id.date_picker) as DatePicker

        val timeButton = root.findViewById(R.id.choose_time) as Button
        timeButton.setOnClickListener(this)
        val cancel = root.findViewById(R.id.cancel) as Button
        cancel.setOnClickListener(this@DateTimePickerFragment::onCancel)
        switcher = root.findViewById(R.id.switcher) as ViewSwitcher
        timePicker = root.findViewById(R.id.time_picker) as TimePicker
        if (initialDate == null) resetTime(timePicker)

        val ok = root.findViewById(R.id.ok) as Button
        ok.setOnClickListener(this)

        val backToDate = root.findViewById(R.id.back_to_date) as Button
        backToDate.setOnClickListener(this)

        // Both bounds are parsed before either is applied, so a ParseException in either leaves
        // both picker limits at their defaults.
        try {
            var minDateParsed: Date? = null
            var maxDateParsed: Date? = null

            if (minDate != null) {
                minDateParsed = UserPreferences.dateTimeFormat.parse(minDate)
            }
            if (maxDate != null) {
                maxDateParsed = UserPreferences.dateTimeFormat.parse(maxDate)
            }

            if (minDateParsed != null) {
                // Set 10000 ms before the parsed minimum; submitSelection adds minTimeOffsetMillis
                // back when clamping.
                datePicker.minDate = minDateParsed.time - 10000
            }
            if (maxDateParsed != null) {
                datePicker.maxDate = maxDateParsed.time
            }
        } catch (e: ParseException) {
            //so no parsed boundary is used
        }

        if (initialDate != null) {
            try {
                val date = UserPreferences.dateTimeFormat.parse(initialDate)
                val c = GregorianCalendar()
                c.time = date

                year = c.get(Calendar.YEAR)
                month = c.get(Calendar.MONTH)
                dayOfMonth = c.get(Calendar.DAY_OF_MONTH)

                // Passing this registers onDateChanged, so later picker changes update the fields.
                datePicker.init(year, month, dayOfMonth, this)

                val hour = c.get(Calendar.HOUR_OF_DAY)
                val minute = c.get(Calendar.MINUTE)
                setTime(hour, minute, timePicker)
            } catch (e: ParseException) {
                val c = GregorianCalendar()
                c.time = Date()

                year = c.get(Calendar.YEAR)
                month = c.get(Calendar.MONTH)
                dayOfMonth = c.get(Calendar.DAY_OF_MONTH)

                datePicker.init(year, month, dayOfMonth, this)
            }

        }

        return root
    }

    override fun onDateChanged(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        this.year = year
        this.month = month
        this.dayOfMonth = dayOfMonth
    }
}
