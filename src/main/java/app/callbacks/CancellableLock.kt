package app.callbacks

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.reflect.jvm.internal.impl.storage.SimpleLock

/** Implementation of [SimpleLock] that uses [tryLock] with a timeout in order to allow for the detection
 * of thread cancellation to abort the lock. */
@Suppress("CanBeParameter")
class CancellableLock @JvmOverloads constructor(
  lock: Lock = ReentrantLock(),
  private val checkCancelled: Runnable,
  private val interruptedExceptionHandler: (InterruptedException) -> Unit
) : DelegatingLock(lock) {

  override fun lock() {
    try {
      // Each failed 50 ms attempt gives checkCancelled a chance to throw and abort the wait.
      while (!lock.tryLock(50, TimeUnit.MILLISECONDS)) {
        checkCancelled.run()
      }
    } catch (e: InterruptedException) {
      // The lock is not held here, and lock() returns normally once the handler finishes.
      interruptedExceptionHandler.invoke(e)
    }
  }

}
