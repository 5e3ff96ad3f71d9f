/*
 * Supplies an RxJava scheduler that runs work on the Android main thread through a
 * HandlerScheduler over the main Looper. RxAndroidPlugins hooks may replace it once at init and
 * again on each mainThread() call.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;

public abstract class AndroidSchedulers {
  private static final Scheduler MAIN_THREAD = RxAndroidPlugins.initMainThreadScheduler(() -> mainScheduler());

  /**
   * The holder class delays creating the Handler until first use, and class initialization makes
   * that creation happen once.
   */
  private abstract static class MainHolder {
    static final Scheduler INSTANCE = createScheduler(Looper.getMainLooper(), true);
  }

  private static Scheduler createScheduler(Looper looper, boolean async) {
    return new HandlerScheduler(new Handler(looper), async);
  }

  private static Scheduler mainScheduler() {
    return MainHolder.INSTANCE;
  }

  public static Scheduler mainThread() {
    return RxAndroidPlugins.onMainThreadScheduler(MAIN_THREAD);
  }
}
