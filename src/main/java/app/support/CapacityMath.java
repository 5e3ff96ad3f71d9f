package app.support;

public abstract class CapacityMath {

	/* Rounds up to the next power of two */
	public static int tableSizeFor(int x) {
		// Examples: 16 stays 16, 17 becomes 32, and 1 becomes 1.
		return 1 << 32 - Integer.numberOfLeadingZeros(x - 1);
	}

}
