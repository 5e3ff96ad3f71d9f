/*
 * Tournament summary that Gson fills from snake_case JSON keys, with lazily derived values on top.
 * The start_date and end_date strings are parsed into Date objects on first read through one
 * shared DateFormats instance. Those dates are then formatted into day and date-time text and
 * cached in private fields. The country and state codes are resolved through RegionUtils into
 * cached objects, and setting those objects writes their codes back. Assigning a host copies its
 * names into first_name and last_name.
 */
package com.lorvebex.android.model

import com.lorvebex.android.utils.DateFormats
import com.lorvebex.android.utils.DateUtils2
import com.lorvebex.android.utils.RegionUtils
import com.google.gson.annotations.SerializedName
import java.util.Date

class TournamentHeader(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String,
    @SerializedName("first_name")
    var first_name: String?,
    @SerializedName("last_name")
    var last_name: String?,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("body_of_water")
    val body_of_water: String,
    @SerializedName("state")
    var state: String,
    @SerializedName("zip_code")
    val zip_code: String,
    @SerializedName("city")
    val city: String?,
    @SerializedName("country")
    var country: String,
    @SerializedName("address_1")
    val address_1: String?,
    @SerializedName("address_2")
    val address_2: String?,
    @SerializedName("logo")
    val logo: String?,
    @SerializedName("logo_thumbnail")
    val logo_thumbnail: String?,
    @SerializedName("start_date")
    val start_date: String,
    @SerializedName("end_date")
    val end_date: String,
    @SerializedName("promoted")
    val promoted: Boolean,
    @SerializedName("participation_count")
    val participation_count: Long,
    @SerializedName("location")
    val location: Location?,
    @SerializedName("late_join")
    val late_join: Boolean,
    @SerializedName("approval_status")
    val approval_status: String,
    @SerializedName("tournament_type")
    val tournament_type: String,
    @SerializedName("max_entries")
    val max_entry: Long? = null,
    @SerializedName("entry_fee")
    val entry_fee: String
) {

    // Formatted-text caches stay null until first read, then return the stored text without
    // formatting again.
    private var _startDayFormatted:  String? = null
    private var _startDateTimeFormatted:  String? = null
    private var _endDayFormatted:  String? = null
    // Recomputes the cached end day from the current endDateObj, so call it after assigning a new
    // date; setStartDayFormatted does the same for the start.
    fun setEndDayFormatted() {
        this._endDayFormatted = DateUtils2.formatDate(endDateObj, ctu)
    }
    fun setStartDayFormatted() {
        this._startDayFormatted = DateUtils2.formatDate(startDateObj, ctu)
    }
    private var _endDateTimeFormatted:  String? = null

    private fun setEndDateTimeFormatted() {
        this._endDateTimeFormatted = DateUtils2.formatDateTime(endDateObj, ctu)
    }


    private fun setStartDateTimeFormatted() {
        this._startDateTimeFormatted = DateUtils2.formatDateTime(startDateObj, ctu)
    }
    private var dateFormatSettings: DateFormats?=null
    // Created on first use
    private val ctu: DateFormats
        get() {
            if (dateFormatSettings == null) dateFormatSettings = DateFormats()

            return this.dateFormatSettings!!
        }
    // Filled once by the private setEndDateTimeFormatted, so later changes to endDateObj do not
    // reach this text.
    val endDateTimeFormatted: String
        get() {
            if (this._endDateTimeFormatted == null) {
                this.setEndDateTimeFormatted()
            }

            return this._endDateTimeFormatted!!
        }

    val endDayFormatted: String
        get() {
            if (this._endDayFormatted == null) {
                this.setEndDayFormatted()
            }

            return this._endDayFormatted!!
        }


    // Parses end_date on first read and keeps a non-null result; a null result is retried on the
    // next read, and assigning a Date skips parsing.
    var endDateObj: Date? = null
        get() {
            if (field == null)
                field = DateUtils2.parseDateWithFallbacks(this.end_date, this.ctu)

            return field
        }

    val startDateTimeFormatted: String
        get() {
            if (this._startDateTimeFormatted == null) {
                this.setStartDateTimeFormatted()
            }

            return this._startDateTimeFormatted!!
        }

    val startDayFormatted: String
        get() {
            if (this._startDayFormatted == null) {
                this.setStartDayFormatted()
            }

            return this._startDayFormatted!!
        }

    var startDateObj: Date? = null
        get() {
            if (field == null) {
                field = DateUtils2.parseDateWithFallbacks(this.start_date, this.ctu)
            }
            return field
        }




    // Setting a host overwrites first_name and last_name with its names, and setting null clears
    // both.
    var host: Host? =null
        set(value) {
            field = value
            this.first_name = value?.firstName
            this.last_name = value?.lastName
        }



    // Resolved from the country code once and cached; setting a non-null object writes its code
    // back, while setting null keeps country, so the next read resolves it again.
    var countryObj: RegionUtils.Country? =null
        get() {
            if (field != null) return field

            val country = this.country ?: return null

            field = RegionUtils.getCountryByCode(country)

            return field
        }
        set(value) {
            field = value
            if (value != null) this.country = value.code
        }




    // Looked up from both state and country codes, and the cache is not cleared when country
    // changes later; setting it updates state the way countryObj updates country.
    var stateObj: RegionUtils.State? = null
        get() {
            if (field != null) return field

            val state = this.state ?: return null
            val country = this.country ?: return null

            field = RegionUtils.getStateByCode(state, country)

            return field
        }
        set(value) {
            field = value
            if (value != null) this.state = value.code
        }

    val stateObjCode: String?  get() = if (this.stateObj == null) null else this.stateObj!!.code

    // Returns an empty string when the resolved state code is "BL", and null when no state
    // resolves.
    val stateObjName: String?
        get() = if (this.stateObj == null) null else if (this.stateObj!!.code == "BL") "" else this.stateObj!!.name


}
