package app.support;

final public class ObjectHashSet  {

	/** The array to hold the keys */
	Object[] table;

	/** The number of stored elements */
	int size;

	/** The element count at which the table is resized */
	int threshold;

	/** Mask to calculate the original position */
	int mask;

	/** The load factor */
	final float loadFactor;

	/**
	 * Creates a new hash set with 16 elements capacity and a load factor of
	 * 0.75.
	 */
	public ObjectHashSet() {
		this(16, 0.75f);
	}

	/**
	 * Creates a new hash set.
	 * 
	 * @param initialCapacity
	 *            the initial capacity.
	 * @param loadFactor
	 *            the load factor to determine when to rehash.
	 */
	public ObjectHashSet(int initialCapacity, float loadFactor) {
		super();
		this.loadFactor = loadFactor;
		// A power-of-two capacity lets hash & mask act as the modulo.
		int capacity = CapacityMath.tableSizeFor(initialCapacity);
		this.mask = capacity - 1;
		// The value is truncated, e.g. 16 * 0.75 = 12, so adding the 12th element doubles the
		// table to 32.
		this.threshold = (int) (loadFactor * capacity);
		this.table = new Object[capacity];
	}

	/**
	 * Spreads the bits of a hash code by multiplying with the golden-ratio
	 * constant and folding the high half into the low half.
	 * 
	 * @param key
	 *            for which the hashCode needs to be returned
	 * @return hashCode
	 */
	static int hash(int key) {
		int hash = key * 0x9e3779b9;
		return hash ^ hash >>> 16;
	}

	
	/**
	 * Linear probing from the hashed slot. e must not be null because its hashCode is called.
	 * Returns false if an equal element is already present.
	 */
	public boolean add(Object e) {
			final Object[] key = table;
			int mask = this.mask;
			int hash = hash(e.hashCode());
			int position = hash & mask;
			Object k = key[position];
			if (k == null) {
				key[position] = e;
				if (++size >= threshold) {
					resize();
				}
				return true;
			}
			if (k.equals(e)) {
				return false;
			}
			while (true) { // Key slot already occupied
				// Wraps from the last slot back to 0.
				position = position + 1 & mask; // Move one right w/ overflow
				k = key[position];
				if (k == null) {
					break;
				}
				if (k.equals(e)) {
					return false;
				}
			}
			key[position] = e;
			if (++size >= threshold) {
				resize();
			}
			return true;
	}
	
	
	/**
	 * Returns the live backing table, including null slots; its length is the capacity, not size.
	 */
	public Object[] toArray() {
		return this.table;
	}

	/**
	 * The outer loop runs exactly size times, and the inner scan walks down from the end to the
	 * next non-null key.
	 */
	void resize() {
		/* Double the table */
		final Object keys[] = this.table;
		int i = keys.length;

		int newN = i << 1;
		int m = newN - 1;
		final Object key[] = new Object[newN];

		/* Run through the old keys and rehash into the new table */
		for (int j = this.size; j-- != 0;) {
			while (keys[--i] == null);
			int h = hash(keys[i].hashCode());
			int pos = h & m;
			// No equals check is needed, since keys in the old table are already distinct.
			if (key[pos] != null) {
				while (key[pos = pos + 1 & m] != null);
			}
			key[pos] = keys[i];
		}
		this.mask = m;
		this.threshold = (int) (newN * this.loadFactor);
		this.table = key;
	}

	/* Moves following entries back into the freed slot so probe chains stay unbroken */
	boolean backwardShift(int pos, Object keys[], int mask) {
		// Decremented first because a call here always removes one element.
		this.size--;
		while (true) {
			int next = pos + 1;
			while (true) {
				next &= mask;
				Object c = keys[next];
				if (c == null) {
					keys[pos] = null;
					return true;
				}
				int k = hash(c.hashCode()) & mask;
				// The entry at next may fill pos only if its home slot k does not lie cyclically
				// in (pos, next]. The second branch covers next having wrapped below pos.
				if (pos <= next ? pos >= k || k > next : pos >= k && k > next) {
					keys[pos] = c;
					pos = next;
					break;
				}
				next++;
			}
		}
	}
	
	/**
	 * "Backwards shift" removal.
	 * 
	 * @param key
	 *            item to remove
	 */
	public boolean remove(Object key) {
		Object[] tab = this.table;
		int mask = this.mask;
		// key must not be null because its hashCode is called.
		int hash = hash(key.hashCode());
		int pos = hash & mask;
		Object k = tab[pos];

		if (k == null) {
			// no such element
			return false;
		} else if (k.equals(key)) {
			// item found
			return backwardShift(pos, tab, mask);
		}
		while (true) {
			pos++;
			pos &= mask;
			k = tab[pos];
			if (k == null) {
				// no such element
				return false;
			}
			if (k.equals(key)) {
				// item found
				return backwardShift(pos, tab, mask);
			}
		}

	}

}
