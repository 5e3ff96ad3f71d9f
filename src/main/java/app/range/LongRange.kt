package app.range

  class LongRange: LongProgression {
    constructor(start: Long, endInclusive: Long) : super(start, endInclusive, 1L)

    /**
     * Any two empty ranges are equal regardless of bounds.
     */
    override fun equals(other: Any?): Boolean = other is LongRange && (isEmpty() && other.isEmpty() || first == other.first && last == other.last)
    /**
     * Each 64-bit bound is folded to 32 bits by xoring its halves. Empty ranges share -1 to match
     * equals.
     */
    override fun hashCode(): Int = if (isEmpty()) -1 else (31 * (first xor (first ushr 32)) + (last xor (last ushr 32))).toInt()

    /**
     * Checks if the specified [value] belongs to this range.
     */
    operator fun contains(value: Long): Boolean = value in this.first..this.last

    /**
     * Checks if the range is empty.
     */
    fun isEmpty(): Boolean = first > last

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Long. */
        internal val EMPTY: LongRange = LongRange(1, 0)
    }
}
