/*
 * Final class holding a private HashMap created with an initial capacity of 64.
 */
package app.serial;

import java.util.HashMap;

public final class TypeCache {

	private HashMap cache = new HashMap(64);
}
