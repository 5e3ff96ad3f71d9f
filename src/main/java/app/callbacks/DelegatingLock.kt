/*
 * Adapts any Lock to SimpleLock by forwarding lock and unlock; subclasses can override lock using
 * the protected field.
 */
package app.callbacks

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.reflect.jvm.internal.impl.storage.SimpleLock

@Suppress("CanBeParameter")
open class DelegatingLock(
  protected val lock: Lock = ReentrantLock(),
) : SimpleLock {
  override fun lock(): Unit = lock.lock()
  override fun unlock(): Unit = lock.unlock()
}
