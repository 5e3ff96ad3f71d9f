/*
 * Models one bracket round with a name, a capacity and a start and end time. Each time is kept
 * twice, as epoch millis and as an ISO date-time string, and the millis setters keep the two in
 * step. The display getters format the millis directly, or parse the stored string when the millis
 * are 0. All instances share one DateFormats through the companion. Parcelable support writes and
 * reads the fields in a fixed order.
 */
package com.lorvebex.android.model

import android.os.Parcel
import android.os.Parcelable
import com.lorvebex.android.utils.DateFormats
import com.lorvebex.android.utils.DateUtils2
import java.util.Date
import org.joda.time.DateTime

class BracketRound(var name: String,
                   var capacity: Int,
                   startMillis: Long = 0,
                   endMillis: Long = 0) : Parcelable {
    /**
     * Always derived from startMillis by its setter; the getters and getStartDateTimeObj read it
     * back by parsing.
     */
    private var start_date: String
    private var end_date: String

    var id: Long? = null
    var category: Long? = null

    /**
     * The setter re-formats start_date on every assignment, so the string never lags the millis;
     * the initial 0 sets only the backing field and does not run the setter.
     */
    var startMillis : Long = 0
     set(value) {
        field = value
        start_date = ctu.isoDateTime.format(Date(value))
     }

    var endMillis : Long = 0
        set(value) {
            field = value
            end_date = ctu.isoDateTime.format(Date(value))
        }

    /**
     * The setter calls fill the strings too, but the compiler counts only the direct assignments
     * below as initializing start_date and end_date.
     */
    init {
        this.startMillis = startMillis
        this.endMillis = endMillis

        this.start_date = ctu.isoDateTime.format(Date(startMillis))
        this.end_date = ctu.isoDateTime.format(Date(endMillis))
    }

    /**
     * When startMillis is 0, the value comes from parsing start_date and is empty if parsing
     * yields null; otherwise the millis are formatted directly.
     */
    val startDate: String
        get() = if (startMillis == 0L)
            ctu.isoDateTime.parse(start_date)?.let { ctu.dateTimeAmPm.format(it) } ?: ""
        else
            ctu.dateTimeAmPm.format(Date(startMillis))

    val startDateShort: String
        get() = if (startMillis == 0L)
            ctu.isoDateTime.parse(start_date)?.let { ctu.shortDateTime.format(it) } ?: ""
        else
            ctu.shortDateTime.format(Date(startMillis))

    /**
     * Throws if start_date cannot be parsed, because of the non-null assertion.
     */
    val startDateObj: Date
        get() = ctu.isoDateTime.parse(start_date)!!

    val endDate: String
        get() = if (endMillis == 0L)
            ctu.isoDateTime.parse(end_date)?.let { ctu.dateTimeAmPm.format(it) } ?: ""
        else
            ctu.dateTimeAmPm.format(Date(endMillis))

    val endDateShort: String
        get() = if (endMillis == 0L)
            ctu.isoDateTime.parse(end_date)?.let { ctu.shortDateTime.format(it) } ?: ""
        else
            ctu.shortDateTime.format(Date(endMillis))

    val endDateObj: Date
        get() = ctu.isoDateTime.parse(end_date)!!

    fun getStartDateTimeObj(): DateTime {
        return DateUtils2.toUtcDateTime(ctu.isoDateTime.parse(this.start_date))
    }

    fun getEndDateTimeObj(): DateTime {
        return DateUtils2.toUtcDateTime(ctu.isoDateTime.parse(this.end_date))
    }

    /**
     * Reads in the same order writeToParcel writes: name, capacity, both millis, then the two
     * nullable ids. A null name becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readInt(),
            parcel.readLong(),
            parcel.readLong()) {
        id = parcel.readValue(Long::class.java.classLoader) as? Long
        category = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(capacity)
        parcel.writeLong(startMillis)
        parcel.writeLong(endMillis)
        parcel.writeValue(id)
        parcel.writeValue(category)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<BracketRound> {
        private val ctu = DateFormats()

        override fun createFromParcel(parcel: Parcel) = BracketRound(parcel)

        override fun newArray(size: Int): Array<BracketRound?> = arrayOfNulls(size)
    }


}
