/*
 * Describes a tournament category with a type string, up to three species names, an optional
 * quantity, timespans and bracket rounds. getNameByType builds the display name from the type and
 * species, and it can first resolve species ids to names through a Tournament; updateName reruns
 * it for every non-custom type. toCategoryRequest turns the category into a NewCategoryRequest,
 * and on the way it changes this object's species and bracket_rounds. equals and hashCode use the
 * same set of fields.
 */
package com.lorvebex.android.model

import com.lorvebex.android.remoteapi.requests.NewCategoryRequest

class Category {

    var id: Long = -1
    var create_date: String? = null
    var update_date: String? = null
    var name: String? = null
    var type: String? = null
    var specie: String? = null
    var specie2: String? = null
    var specie3: String? = null
    var daily_leaderboards_enabled  = false
    var translate_to_weight  = false
    var species: List<Long>? = null
    var timespans: List<Timespan>? = null
    var bracket_rounds: List<BracketRound>? = null
    var quantity: Int? = null
    var tournament: Long = 0

    constructor() {}

    /**
     * Delegates to the type constructor, which sets name to the type, then replaces it with the
     * custom name; e.g. name "Bass" and specie "Trout" give "Bass Trout".
     */
    constructor(name: String, type: String, specie: String) : this(type) {
        this.type = type
        this.specie = specie
        this.name = getCustomName(name, specie)
    }

    constructor(type: String, specie: String) : this(type) {
        this.type = type
        this.specie = specie
        this.name = getNameByType()
    }

    /**
     * The name is built without a Tournament, so type Stringer, quantity 5 and specie "Bass" give
     * "Stringer of 5 Bass".
     */
    constructor(type: String, specie: String, quantity: Int) : this() {
        this.type = type
        this.specie = specie
        this.quantity = quantity
        this.name = getNameByType()
    }

    constructor(type: String?, specie: String, specie2: String, specie3: String) : this() {
        this.type = type
        this.specie = specie
        this.specie2 = specie2
        this.specie3 = specie3
        this.name = getNameByType()
    }

    constructor(type: String) : this() {
        this.type = type
        this.name = type
    }

    /**
     * Only when specie is unset and a tournament is given, the first three ids in species are
     * looked up in tournament.species and stored as specie, specie2 and specie3. An id with no
     * match stores null, and ids past the third are ignored.
     */
    fun getNameByType(tournament: Tournament? = null): String {
        if (specie == null && tournament != null) {
            this.species?.forEachIndexed { index, aspecie ->
                val name = tournament.species?.firstOrNull { it.id == aspecie }?.name
                when (index) {
                    0 -> this.specie = name
                    1 -> this.specie2 = name
                    2 -> this.specie3 = name
                }
            }
        }
        // Each known type has its own pattern, e.g. Grand Slam gives "Grandslam: A, B, C" and Wild
        // Card gives "Wild Card A". Custom appends specie to the current name, and unknown types
        // fall back to "type specie".
        when (type) {
            TYPE_GRANDSLAM -> return "$TYPE_GRANDSLAM_NAME: $specie, $specie2, $specie3"
            TYPE_POINTS -> return type.toString()
            TYPE_MIXED_BAG -> return type.toString()
            TYPE_LOTTO -> return "$TYPE_LOTTO_NAME $specie"
            TYPE_LARGEST -> return type + " " + specie
            TYPE_STRINGER -> return type + " of " + quantity + " " + specie
            TYPE_CUSTOM -> return getCustomName(name, specie)
        }
        return type + " " + specie
    }

    val sortedTimespans: List<ITimespan>?
        get() {
            // Null or empty timespans give null rather than an empty list; otherwise a new list
            // ordered by start ascending is returned, and the field itself stays unsorted.
            if (timespans == null || timespans!!.isEmpty()) {
                return null
            }
            return timespans!!.sortedWith(Comparator { a, b -> a.start.compareTo(b.start) }).toMutableList()
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val category = other as Category

        // Every field takes part. Lists compare element by element, so bracket_rounds match only
        // when both hold the same BracketRound instances, because BracketRound does not override
        // equals.
        if (id != category.id) return false
        if (if (create_date != null) create_date != category.create_date else category.create_date != null)
            return false
        if (if (update_date != null) update_date != category.update_date else category.update_date != null) return false
        if (if (name != null) name != category.name else category.name != null) return false
        if (if (type != null) type != category.type else category.type != null) return false
        if (if (specie != null) specie != category.specie else category.specie != null) return false
        if (if (specie2 != null) specie2 != category.specie2 else category.specie2 != null) return false
        if (if (specie3 != null) specie3 != category.specie3 else category.specie3 != null) return false
        if (daily_leaderboards_enabled != category.daily_leaderboards_enabled) return false
        if (translate_to_weight != category.translate_to_weight) return false

        if (if (species != null) species != category.species else category.species != null)
            return false
        if (if (timespans != null) timespans != category.timespans else category.timespans != null)
            return false
        if (if (bracket_rounds != null) bracket_rounds != category.bracket_rounds else category.bracket_rounds != null) return false
        return if (quantity != category.quantity) false else tournament == category.tournament
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals with the multiply-by-31 scheme, and null fields add 0, so
        // equal categories hash equally.
        var result = id.hashCode()
        result = 31 * result + if (create_date != null) create_date.hashCode() else 0
        result = 31 * result + if (update_date != null) update_date.hashCode() else 0
        result = 31 * result + if (name != null) name.hashCode() else 0
        result = 31 * result + if (type != null) type.hashCode() else 0
        result = 31 * result + if (specie != null) specie.hashCode() else 0
        result = 31 * result + if (specie2 != null) specie2.hashCode() else 0
        result = 31 * result + if (specie3 != null) specie3.hashCode() else 0
        result = 31 * result + daily_leaderboards_enabled.hashCode()
        result = 31 * result + translate_to_weight.hashCode()
        result = 31 * result + if (species != null) species.hashCode() else 0
        result = 31 * result + if (timespans != null) timespans.hashCode() else 0
        result = 31 * result + if (bracket_rounds != null) bracket_rounds.hashCode() else 0
        result = 31 * result + if (quantity != null) quantity.hashCode() else 0
        result = 31 * result + tournament.hashCode()
        return result
    }

    fun toCategoryRequest(tournament: Tournament): NewCategoryRequest {
        val speciesMap = tournament.speciesMap
        val category: NewCategoryRequest

        // A null list, or one containing -1, is replaced with ids looked up by species name in
        // tournament.speciesMap; a name missing from the map throws through the non-null
        // assertion.
        if (this.species == null || this.species!!.contains(-1L)) {
            val list = ArrayList<Long>()
            this.species = list

            if (specie != null) list.add(speciesMap[specie]!!.id)
            if (specie2 != null) list.add(speciesMap[specie2]!!.id)
            if (specie3 != null) list.add(speciesMap[specie3]!!.id)
        }

        // With a quantity, only bracket tournaments send bracket_rounds; for other tournaments the
        // field is also cleared on this object. Without a quantity, the request carries just the
        // name, type and species.
        if (quantity != null) {
            if (tournament.tournament_type == TournamentType.bracket) {
                category = NewCategoryRequest(name, type, species, quantity!!, bracket_rounds)
            } else {
                bracket_rounds = null
                category = NewCategoryRequest(name, type, species, quantity!!, null)
            }
        } else {
            category = NewCategoryRequest(name, type, species)

        }
        return category
    }

    override fun toString(): String {
        return "[$id] $name t:$type"
    }

    fun updateName(tournament: Tournament) {
        // Custom names are left as they are, since getNameByType would append specie to the
        // existing name again.
        when (this.type) {
            TYPE_CUSTOM -> {
            }
            else -> name = getNameByType(tournament)
        }
    }

    companion object {
        /**
         * For Points, Mixed Bag, Largest and Stringer the type value is also the display text;
         * Grand Slam and Wild Card use the separate _NAME constants in getNameByType.
         */
        const val TYPE_GRANDSLAM = "Grand Slam"
        const val TYPE_POINTS = "Points"
        const val TYPE_MIXED_BAG = "Mixed Bag"
        const val TYPE_STRINGER = "Stringer"
        const val TYPE_LOTTO = "Wild Card"
        const val TYPE_LARGEST = "Largest"
        const val TYPE_CUSTOM = "Custom"
        const val TYPE_LOTTO_NAME = "Wild Card"
        const val TYPE_MIXED_BAG_NAME = "Mixed Bag"
        const val TYPE_GRANDSLAM_NAME = "Grandslam"

        @JvmStatic
        fun getCustom(name: String, specie: String): Category {
            return Category(name, TYPE_CUSTOM, specie)
        }

        @JvmStatic
        fun getCustomName(name: String?, specie: String?): String {
            var result = name
            result = result + " " + (specie ?: "")
            return result
        }

        /**
         * Has type and name "Stringer", with no species and no quantity.
         */
        fun emptyStringer(): Category {
            return Category(TYPE_STRINGER)
        }
    }

}
