package app.range

  class IntRange: IntProgression {
    constructor(start: Int, endInclusive: Int) : super(start, endInclusive, 1)

    /**
     * Any two empty ranges are equal whatever their bounds, so IntRange(5, 1) equals EMPTY.
     */
    override fun equals(other: Any?): Boolean = other is IntRange && (isEmpty() && other.isEmpty() || first == other.first && last == other.last)
    /**
     * Every empty range hashes to -1 so that hashCode agrees with equals.
     */
    override fun hashCode(): Int = if (isEmpty()) -1 else (31 * first + last)

    val start: Int get() = first
    val endInclusive: Int get() = last

    /**
     * Checks if the specified [value] belongs to this range.
     */
    operator fun contains(value: Int): Boolean = value in this.first..this.last

    /**
     * Checks if the range is empty.
     */
    override fun isEmpty(): Boolean = first > last

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Int. */
        val EMPTY: IntRange = IntRange(1, 0)
    }
}
