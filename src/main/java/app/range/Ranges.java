/*
 * Static min, max, clamp and progression helpers that each delegate straight to RangesBase. Their
 * results and any argument checks are therefore defined there.
 */
package app.range;

public abstract class Ranges extends RangesBase {
    public static float max(float a, float b) {
        return RangesBase.max(a, b);
    }

    public static int max(int a, int b) {
        return RangesBase.max(a, b);
    }

    public static long max(long a, long b) {
        return RangesBase.max(a, b);
    }

    public static int min(int a, int b) {
        return RangesBase.min(a, b);
    }

    public static long min(long a, long b) {
        return RangesBase.min(a, b);
    }

    /**
     * Arguments are forwarded in the same order; what happens when min exceeds max is decided by
     * RangesBase.
     */
    public static int clamp(int value, int min, int max) {
        return RangesBase.clamp(value, min, max);
    }

    public static long clamp(long value, long min, long max) {
        return RangesBase.clamp(value, min, max);
    }

    /**
     * progression, step and range return whatever IntProgression or IntRange object RangesBase
     * builds, without changes.
     */
    public static IntProgression progression(int from, int to) {
        return RangesBase.progression(from, to);
    }

    public static IntProgression step(IntProgression progression, int step) {
        return RangesBase.step(progression, step);
    }

    public static IntRange range(int from, int to) {
        return RangesBase.range(from, to);
    }
}
