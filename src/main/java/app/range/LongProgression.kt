package app.range

import app.progression.getProgressionLastElement

  abstract class LongProgression
/**
 * Creates a progression for the given range and non-zero step.
 * @throws [IllegalArgumentException] if step is zero.
 */
constructor
(
        start: Long,
        endInclusive: Long,
        step: Long
) : Iterable<Long> {

    // This block runs before first and last are set, so a bad step fails before the last element
    // is computed.
    init {
        if (step == 0L) throw IllegalArgumentException("Step must be non-zero.")
        // Long.MIN_VALUE has no positive counterpart, so negating it overflows back to itself.
        if (step == Long.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.")
    }

    /**
     * The first element in the progression.
     */
    val first: Long = start

    /**
     * The last element in the progression.
     */
    val last: Long = getProgressionLastElement(start, endInclusive, step)

    private val step: Long = step

    override  fun iterator(): LongIterator = LongProgressionIterator(first, last, step)

    companion object {

    }
}
