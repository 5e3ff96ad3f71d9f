/*
 * Runs submitted Runnables one at a time, in submission order, on a delegate Executor. execute
 * queues each command wrapped in a SerialTask and starts it only when nothing is active. When a
 * task finishes, its finally block polls the next one under the shared lock, so a task that throws
 * still lets the queue move on.
 */
package app.work;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class SerialExecutor implements androidx.work.impl.utils.taskexecutor.SerialExecutor {
  private final Executor executor;
  private final ArrayDeque<SerialTask> tasks;
  final Object lock;
  private Runnable active;

  public SerialExecutor(Executor executor) {
    this.executor = executor;
    tasks = new ArrayDeque<>();
    lock = new Object();
  }

  void scheduleNext() {
    if ((active = tasks.poll()) != null) {
      executor.execute(active);
    }
  }

  @Override
  public void execute(final Runnable command) {
    synchronized (lock) {
      tasks.add(new SerialTask(this, command));
      if (active == null) {
        scheduleNext();
      }
    }
  }

  @Override
  public boolean hasPendingTasks() {
    synchronized (lock) {
      // Counts only queued tasks; the running one has already been polled out.
      return !tasks.isEmpty();
    }
  }

  static class SerialTask implements Runnable {
    final SerialExecutor owner;
    final Runnable runnable;

    SerialTask(SerialExecutor owner, Runnable runnable) {
      this.owner = owner;
      this.runnable = runnable;
    }

    @Override
    public void run() {
      try {
        runnable.run();
      } finally {
        synchronized (owner.lock) {
          owner.scheduleNext();
        }
      }
    }
  }
}
