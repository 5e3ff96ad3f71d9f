package app.scheduler;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import v8.h_2;

final class HandlerScheduler extends h_2 {
  private final Handler handler;
  private final boolean async;

  HandlerScheduler(Handler handler, boolean async) {
    this.handler = handler;
    this.async = async;
  }

  @Override
  public b_2 c() {
    return new HandlerWorker(handler, async);
  }

  @Override
  public w8.c_2 e(Runnable run, long delay, TimeUnit unit) {
    if (run == null) {
      throw new NullPointerException("run == null");
    }
    if (unit == null) {
      throw new NullPointerException("unit == null");
    }
    Runnable decoratedRun = h9.a_2.q(run);
    ScheduledRunnable scheduled = new ScheduledRunnable(handler, decoratedRun);
    Message message = Message.obtain(handler, scheduled);
    // Asynchronous messages are not held back by synchronization barriers in the looper.
    if (async) {
      message.setAsynchronous(true);
    }
    handler.sendMessageDelayed(message, unit.toMillis(delay));
    return scheduled;
  }

  private static final class HandlerWorker extends b_2 {
    private final Handler handler;
    private final boolean async;

    private volatile boolean disposed;

    HandlerWorker(Handler handler, boolean async) {
      this.handler = handler;
      this.async = async;
    }

    @Override
    public void b() {
      disposed = true;
      handler.removeCallbacksAndMessages(this /* token */);
    }

    @Override
    public w8.c_2 d(Runnable run, long delay, TimeUnit unit) {
      if (run == null) {
        throw new NullPointerException("run == null");
      }
      if (unit == null) {
        throw new NullPointerException("unit == null");
      }
      // Nothing is posted after disposal.
      if (disposed) {
        return w8.b_2.a();
      }

      Runnable decoratedRun = h9.a_2.q(run);
      ScheduledRunnable scheduled = new ScheduledRunnable(handler, decoratedRun);
      Message message = Message.obtain(handler, scheduled);
      message.obj = this; // Used as token for batch disposal of this worker's runnables.
      if (async) {
        message.setAsynchronous(true);
      }
      handler.sendMessageDelayed(message, unit.toMillis(delay));

      // Re-check disposed state for removing in case we were racing a concurrent disposal.
      if (disposed) {
        handler.removeCallbacks(scheduled);
        return w8.b_2.a();
      }

      return scheduled;
    }
  }

  private static final class ScheduledRunnable implements Runnable, w8.c_2 {
    private final Handler handler;
    private final Runnable runnable;

    private volatile boolean disposed;

    ScheduledRunnable(Handler handler, Runnable runnable) {
      this.handler = handler;
      this.runnable = runnable;
    }

    @Override
    public void b() {
      // Removes the pending message. A run already in progress is not stopped.
      handler.removeCallbacks(this);
      disposed = true;
    }

    @Override
    public void run() {
      try {
        runnable.run();
      } catch (Throwable t) {
        h9.a_2.o(t);
      }
    }
  }
}
