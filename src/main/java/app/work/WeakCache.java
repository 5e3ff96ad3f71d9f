/*
 * Process-wide singleton holding one shared WeakHashMap, whose entries disappear once their keys
 * are otherwise unreachable.
 */
package app.work;

import java.util.WeakHashMap;

final class WeakCache {
  public static final WeakCache INSTANCE = new WeakCache();
  private static final WeakHashMap map = new WeakHashMap();

  public final WeakHashMap getMap() {
    return map;
  }

  private WeakCache() {
  }
}
