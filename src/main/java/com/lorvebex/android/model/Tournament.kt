/*
 * Tournament is a mutable model whose raw fields (mostly strings and lists) feed getters that
 * derive display values and cache them in their backing fields. Dates are parsed from start_date
 * and end_date into Date objects and formatted strings through DateUtils2, while country and state
 * codes are resolved through RegionUtils. Species and categories are indexed into maps on first
 * use. The setters of start_date, end_date, categories and species clear the matching caches, so
 * the next read recomputes them. Equality and hashing depend on id alone.
 */
package com.lorvebex.android.model

import android.content.Context
import android.text.TextUtils
import api.client.ApiUrls
import com.lorvebex.android.FDApplication
import com.lorvebex.android.R
import com.lorvebex.android.utils.DateFormats
import com.lorvebex.android.utils.DateUtils2
import com.lorvebex.android.utils.RegionUtils
import java.util.Date
import java.util.Locale
import org.joda.time.DateTime

class Tournament {
    var id: Long = -1
    var late_join = true
    var tournament_type: TournamentType = TournamentType.standard

    var isHostAsAngler = true

    /**
     * The getter rebuilds the link from the current id on every read, so neither the initializer's
     * value (built while id was still -1) nor any assigned value is ever returned.
     */
    var detailsLink = "http://tournaments-web.example/#/tournament-info/" + id + "/details"
        get() = "http://tournaments-web.example/#/tournament-info/" + id + "/details"
    var name: String? = null
    var first_name: String? = null
    var last_name: String? = null
    var phone: String? = null
    var email: String? = null
    var body_of_water: String? = null
    var state: String? = null
    var zip_code: String? = null
    var address_1: String? = null
    var address_2: String? = null
    var city: String? = null
    var overview: String? = null
    var rules: String? = null
    var logo: String? = null
    var logo_thumbnail: String? = null
        /* relative urls are prefixed with the host origin */
        get() {
            val value = field
            // For example "/img/a.png" becomes the host origin followed by "/img/a.png"; null and
            // absolute values pass through unchanged.
            return if (value != null && value.startsWith("/")) {
                ApiUrls.getHostOrigin() + field
            } else field
        }
    var photos: List<Photo>? = null
    var categories: List<Category>? = null
        set(value) {
            // Each category gets updateName with this tournament before the list is stored, so
            // while that loop runs the field still holds the previous list.
            for (category in value.orEmpty()) {
                category.updateName(this)
            }
            field = value
            // Clearing the index makes the next getCategory rebuild it from the new list.
            categoryMap = null
        }

    var divisions: List<Division>? = null
    var species: List<Specie>? = null
        set(value) {
            field = value
            // Dropping the cached map makes speciesMap rebuild from the new list on its next read.
            _speciesMap = null
        }
    /**
     * Cache behind speciesMap; null means it is rebuilt on the next read.
     */
    private var _speciesMap: Map<String, Specie>? = null
    var start_date: String? = null
        set(value) {
            field = value
            //invalidate cached date values.
            startDateObj = null
            startDateTimeFormatted = null
            startDayFormatted = null
        }

    var end_date: String? = null
        set(value) {
            field = value
            // Clears the three end-date caches so they are re-parsed from the new string on the
            // next read.
            endDateObj = null
            endDateTimeFormatted = null
            endDayFormatted = null
        }
    var promoted = false
    var measurement: String? = null
    var maxEntry: Long? = null

    var host: Host? = null
        set(value) {
            // The host's names overwrite any first_name and last_name set earlier; a null host
            // sets both to null.
            first_name = value?.firstName
            last_name = value?.lastName
            field = value
        }
    var sponsors: List<Sponsor>? = null

    var max_entry: Long? = null
    var show_promo_code = false
    var approval_status: String? = null
    var country: String? = null

    // sorted by their order value on every read
    var prizes: MutableList<Prize>? = null
        get() {
            // Sorts the stored list in place in ascending order, so the list a caller passed in is
            // reordered too.
            field?.sortWith { prize, other -> prize.order - other.order }
            return field
        }

    private fun getPersonName(): String {
        // Both names present gives "first last"; otherwise whichever one exists, or "" when
        // neither does.
        return if (first_name != null && last_name != null) {
            first_name + " " + last_name
        } else {
            first_name ?: last_name ?: ""
        }
    }

    val hostName: String?
        get() {
            val personName = getPersonName()
            // The host's own name is used only when neither person name is set.
            if (!TextUtils.isEmpty(personName)) {
                return personName
            }
            return host?.name
        }

    private fun getStrVal(value: String?): String? {
        // Null and empty both become "", and any other value is returned unchanged.
        return if (TextUtils.isEmpty(value)) "" else value
    }

    private fun getNameStrVal(name: String?): String {
        // trimIndent drops the blank first and last lines and the common indent, so "Bob" yields
        // "Bob\n".
        return if (name == null) "" else ("\n     " + name + "\n\n     ").trimIndent()
    }

    fun getFormattedContactInfo(): String {
        // Each label segment trims the same way, giving for example "Bob\n<phone label>:
        // 555\n<email label>: a@b\n". A missing phone or email leaves just "label: ", and a null
        // hostName leaves out the name line.
        val textVal =
            getNameStrVal(hostName) +
                (
                    "\n    "
                    + FDApplication.getInstance().getString(R.string.tournament_contact_info_phone)
                    + ": " + getStrVal(phone) + "\n\n    "
                ).trimIndent() +
                (
                    "\n    "
                    + FDApplication.getInstance().getString(R.string.tournament_contact_info_email)
                    + ": " + getStrVal(email) + "\n\n    "
                ).trimIndent()
        return textVal
    }

    private fun getPrice(price: Float): String {
        // Both float extremes are treated as "no price" and shown as "N/A".
        return if (price == Float.MAX_VALUE || price == Float.MIN_VALUE) {
            "N/A"
        } else price.toString()
    }

    fun getFormattedPrizeCategories(): String? {
        // Null categories give null and an empty list gives "". Names are joined with newlines and
        // there is no trailing newline.
        if (categories == null) {
            return null
        }
        val builder = StringBuilder()
        for (i in categories!!.indices) {
            builder.append(categories!![i].getNameByType(this))
            if (i < categories!!.size - 1) {
                //there are more entries below
                builder.append("\n")
            }
        }
        return builder.toString()
    }

    fun getFormattedCost(): String? {
        // Same joining as the prize categories, but each line is a division's toCustomString.
        if (divisions == null) {
            return null
        }
        val builder = StringBuilder()
        for (i in divisions!!.indices) {
            builder.append(divisions!![i].toCustomString())
            if (i < divisions!!.size - 1) {
                //there are more entries below
                builder.append("\n")
            }
        }
        return builder.toString()
    }

    var entry_fee: String? = null
        get() {
            // Once a value is stored it is returned as is; it is never cleared when divisions
            // change later.
            if (field != null) {
                return field
            }
            if (divisions != null && divisions!!.size == 1) {
                // A single division with fee 12.5 gives "$12.50", which is cached.
                field = "$" + String.format(Locale.ENGLISH, "%.2f", divisions!![0].feeNumber)
                return field
            }
            var min = Float.MAX_VALUE
            var max = 0f
            for (division in divisions.orEmpty()) {
                min = Math.min(min, division.feeNumber)
                max = Math.max(max, division.feeNumber)
            }
            // Null or empty divisions leave min at MAX_VALUE and max at 0, so "N/A" is cached.
            return if (min == Float.MAX_VALUE && max == 0f) {
                //both values were not set.
                field = "N/A"
                "N/A"
            } else if (min == max) {
                "$" + String.format(Locale.ENGLISH, "%.2f", min)
            } else {
                val minStr = String.format(Locale.ENGLISH, "%.2f", min)
                val maxStr = String.format(Locale.ENGLISH, "%.2f", max)
                // "$$minStr" is a literal dollar sign followed by the value, so fees 10 and 25.5
                // cache "$10.00 - $25.50".
                field = "$$minStr - $$maxStr"
                field
            }
        }
    var participation_count: Long? = null

    var participationCount: Long
        get() = participation_count ?: 0L
        set(participants) {
            participation_count = participants
        }

    var location: Location? = null
        get() = field

    var locationWrapper: LocationWrapper?
        get() {
            val location = this.location
            // A new wrapper is built on each read; the address alone yields null when location is
            // unset.
            return if (location == null) {
                null
            } else LocationWrapper(location, locationAddress)
        }
        set(value) {
            // Assigning null clears both the location and its address.
            location = value?.location
            locationAddress = value?.address
        }
    var locationAddress: String? = null
    var participationId = 0L

    var countryObj: RegionUtils.Country? = null
        get() {
            // The resolved country is cached and is not cleared if country is reassigned later.
            if (field != null) {
                return field
            }
            if (country == null) {
                return null
            }
            // country is non-null here, checked just above.
            field = RegionUtils.getCountryByCode(country!!)
            return field
        }
        set(countryObj) {
            field = countryObj
            if (countryObj != null)
                // Keeps the raw code in step with the object; assigning null leaves country
                // unchanged.
                country = countryObj.code
        }

    var stateObj: RegionUtils.State? = null
        get() {
            if (field != null) {
                return field
            }
            if (state == null) return null
            if (country == null) return null
            // Resolving a state needs both the state code and the country code. As with the
            // country, the result stays cached when either code later changes.
            field = RegionUtils.getStateByCode(state!!, country!!)
            return field
        }
        set(stateObj) {
            field = stateObj
            if (stateObj != null)
                state = stateObj.code
        }

    val stateObjCode: String?
        get() = stateObj?.code

    val stateObjName: String?
        get() {
            if (stateObj == null) {
                return null
            }
            // The state with code "BL" is shown with an empty name instead of its own name.
            return if (stateObj!!.code == "BL") {
                ""
            } else stateObj!!.name
        }

    fun hasMoreThanOneDivision(): Boolean {
        return divisions != null && divisions!!.size > 1
    }

    fun getDivisionById(divisionId: Long?): Division? {
        if (divisionId == null) return null
        val i = getDivisionPosition(divisionId)
        // A position of -1 from getDivisionPosition means no division has that id.
        return if (i >= 0) divisions!![i] else null
    }

    fun getDivisionPosition(divisionId: Long): Int {
        if (divisions == null) return -1
        for (i in 0 until divisions!!.size) {
            // Linear scan that returns the first division whose id matches.
            if (divisions!![i].id == divisionId) return i
        }
        return -1
    }

    fun getSpecie(name: String?): Specie? {
        if (name == null) {
            return null
        }
        if (species == null) {
            return null
        }
        for (specie in species.orEmpty()) {
            // Returns the first species with that exact name, whereas speciesMap keeps the last
            // one when names repeat.
            if (name == specie.name) return specie
        }
        return null
    }

    var speciesMap: Map<String, Specie>
        get() {
            if (_speciesMap == null) {
                val map = HashMap<String, Specie>()
                for (specie in species.orEmpty()) {
                    val name: String = specie.name
                    // A later species with the same name overwrites an earlier entry.
                    map[name] = specie
                }
                _speciesMap = map
            }
            return _speciesMap!!
        }
        set(value) {
            // An assigned map is discarded as soon as species is set again.
            _speciesMap = value
        }

    var startDayFormatted: String? = null
        get() {
            if (field == null) {
                // Formatted from the lazily parsed startDateObj; the cache lasts until start_date
                // is assigned.
                field = DateUtils2.formatDate(startDateObj, ctu)
            }
            return field
        }

    var endDayFormatted: String? = null
        get() {
            if (field == null) {
                field = DateUtils2.formatDate(endDateObj, ctu)
            }
            return field
        }

    var startDateObj: Date? = null
        get() {
            if (field == null) {
                // If parsing yields null the field stays null, so every read retries the parse.
                field = DateUtils2.parseDateWithFallbacks(start_date, ctu)
            }
            return field
        }

    var endDateObj: Date? = null
        get() {
            if (field == null) {
                field = DateUtils2.parseDateWithFallbacks(end_date, ctu)
            }
            return field
        }

    // a new date helper on every access
    val ctu: DateFormats
        get() = DateFormats()

    var startDateTimeFormatted: String? = null
        get() {
            if (field == null) {
                // The helper assigns through the property, which stores the formatted text in this
                // field.
                setStartDateTimeFormatted()
            }
            return field
        }

    var endDateTimeFormatted: String? = null
        get() {
            if (field == null) {
                setEndDateTimeFormatted()
            }
            return field
        }
        set(endDateTimeFormatted) {
            field = endDateTimeFormatted
        }

    private fun setStartDateTimeFormatted() {
        if (startDateObj == null) {
            // Ensures a parsed date exists before formatting the combined date and time.
            startDateObj = DateUtils2.parseDateWithFallbacks(start_date, ctu)
        }
        startDateTimeFormatted = DateUtils2.formatDateTime(startDateObj, ctu)
    }

    private fun setEndDateTimeFormatted() {
        if (endDateObj == null) {
            endDateObj = DateUtils2.parseDateWithFallbacks(end_date, ctu)
        }
        endDateTimeFormatted = DateUtils2.formatDateTime(endDateObj, ctu)
    }

    /**
     * Unlike the property getter, this recomputes even when a value is already cached.
     */
    fun setStartDayFormatted() {
        if (startDateObj == null) {
            startDateObj = DateUtils2.parseDateWithFallbacks(start_date, ctu)
        }
        startDayFormatted = DateUtils2.formatDate(startDateObj, ctu)
    }

    fun setEndDayFormatted() {
        if (endDateObj == null) {
            endDateObj = DateUtils2.parseDateWithFallbacks(end_date, ctu)
        }
        endDayFormatted = DateUtils2.formatDate(endDateObj, ctu)
    }

    /**
     * These parse the raw strings on each call and store nothing.
     */
    fun getStartDateLocal(): DateTime {
        return DateUtils2.parseUtcDateTime(start_date, ctu)
    }

    fun getEndDateLocal(): DateTime {
        return DateUtils2.parseUtcDateTime(end_date, ctu)
    }

    fun getStartDateLocalDayStart(): DateTime {
        return DateUtils2.parseStartOfDay(start_date, ctu)
    }

    fun getEndDateLocalDayEnd(): DateTime {
        return DateUtils2.parseEndOfDay(end_date, ctu)
    }

    val bracketStringerCategory: Category? get() {
        if (categories == null) return null
        for (category in categories.orEmpty()) {
            // Only the exact, case-sensitive type "Stringer" matches; the first match wins.
            if (category.type == "Stringer") return category
        }
        return null
    }

    var rehost_parent: Long? = null
        get() = field

    var isToRehost = false

    fun getCategory(id: Long?): Category? {
        if (id == null) return null
        if (categories == null) return null
        // The map is keyed by category id, so with duplicate ids the last category wins.
        val map = getCategoryMap()
        categoryMap = map
        return map[id]
    }

    /**
     * Cleared by the categories setter and rebuilt lazily by getCategoryMap.
     */
    private var categoryMap: Map<Long, Category>? = null

    private fun getCategoryMap(): Map<Long, Category> {
        if (categoryMap == null) {
            val map = HashMap<Long, Category>()
            for (category in categories.orEmpty()) {
                map[category.id] = category
            }
            categoryMap = map
        }
        return categoryMap!!
    }

    fun getStartDateInCST(): Date {
        // Parsed on each call and not cached.
        return DateUtils2.parseDate(start_date, ctu)
    }

    constructor()
    constructor(host: Host) {
        // Goes through the host setter, so first_name and last_name are taken from the host.
        this.host = host
    }

    /**
     * List and object fields are shared by reference with the source, not duplicated. Fields such
     * as late_join, prizes, approval_status, max_entry and rehost_parent keep their defaults.
     */
    constructor(tournament: Tournament) {
        id = tournament.id
        name = tournament.name
        first_name = tournament.first_name
        last_name = tournament.last_name
        phone = tournament.phone
        email = tournament.email
        body_of_water = tournament.body_of_water
        state = tournament.state
        country = tournament.country
        zip_code = tournament.zip_code
        address_1 = tournament.address_1
        address_2 = tournament.address_2
        city = tournament.city
        overview = tournament.overview
        rules = tournament.rules
        logo = tournament.logo
        logo_thumbnail = tournament.logo_thumbnail
        photos = tournament.photos
        // The categories setter reruns updateName on the shared categories with this new
        // tournament.
        categories = tournament.categories
        divisions = tournament.divisions
        species = tournament.species
        // Setting the date strings clears the date caches; the cached values copied further down
        // then refill them.
        start_date = tournament.start_date
        end_date = tournament.end_date
        promoted = tournament.promoted
        measurement = tournament.measurement
        // The host setter overwrites the first and last names copied above, and sets both to null
        // when the source has no host.
        host = tournament.host
        sponsors = tournament.sponsors
        // Reading the source's entry_fee may compute and cache it there first.
        entry_fee = tournament.entry_fee
        participation_count = tournament.participation_count
        location = tournament.location
        locationAddress = tournament.locationAddress
        species = tournament.species
        speciesMap = tournament.speciesMap
        startDayFormatted = tournament.startDayFormatted
        endDayFormatted = tournament.endDayFormatted
        startDateObj = tournament.startDateObj
        endDateObj = tournament.endDateObj
        // The stateObj setter also writes its code back into state.
        stateObj = tournament.stateObj
        speciesMap = tournament.speciesMap
        categoryMap = tournament.categoryMap
        participationId = tournament.participationId
        isHostAsAngler = tournament.isHostAsAngler
        tournament_type = tournament.tournament_type
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // Only the id is compared, so two tournaments still at the default id -1 are equal.
        return if (o == null || javaClass != o.javaClass) false else id == (o as Tournament).id
    }

    override fun hashCode(): Int {
        // Folds the 64-bit id into 32 bits; for example id -1 hashes to 0.
        return (id xor (id ushr 32)).toInt()
    }

    override fun toString(): String {
        return "Tournament " +
            "id=" + id +
            ", name=" + name
    }

    open class Photo(@JvmField val image: String) : ITournamentMedia {
        var caption: String? = null
        @JvmField var image_thumbnail: String? = null
        override var createDate: String? = null
        override var adapterRepr: String? = null
        override var repr: String? = null
        override var mIME: String? = null
        override var validationStatus: String? = null

        var id: Long = -1

        init {
            repr = image
            adapterRepr = image
            mIME = "image/*"
        }
    }

    /**
     * Common shape for tournament media items, covering their representation, MIME type, creation
     * date and validation status.
     */
    interface ITournamentMedia {
        var repr: String?
        var adapterRepr: String?
        var mIME: String?
        var createDate: String?
        var validationStatus: String?
    }

    companion object {
        const val AP_STATUS_PENDING = "p"
        const val AP_STATUS_APPROVED = "ap"

        @JvmStatic
        fun getAPStatusName(context: Context, approvalStatus: String?): String {
            // Codes are compared case-insensitively, so "AP" maps to the approved string; null and
            // unknown codes give "".
            return if (approvalStatus == null) {
                ""
            } else if (approvalStatus.equals(AP_STATUS_APPROVED, true)) {
                context.getString(R.string.approved)
            } else if (approvalStatus.equals(AP_STATUS_PENDING, true)) {
                context.getString(R.string.pending)
            } else ""
        }
    }
}
