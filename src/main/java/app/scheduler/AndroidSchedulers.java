package app.scheduler;

import android.os.Handler;
import android.os.Looper;

import v8.h_2;

public abstract class AndroidSchedulers {
  private static final h_2 MAIN_THREAD = t8.a_2.d(() -> mainScheduler());

  private abstract static class MainHolder {
    /**
     * Created on the first read of INSTANCE, under the JVM class-init lock. Messages are marked
     * asynchronous.
     */
    static final h_2 INSTANCE = createScheduler(Looper.getMainLooper(), true);
  }

  private static h_2 createScheduler(Looper looper, boolean async) {
    return new HandlerScheduler(new Handler(looper), async);
  }

  private static h_2 mainScheduler() {
    return MainHolder.INSTANCE;
  }

  public static h_2 mainThread() {
    return t8.a_2.e(MAIN_THREAD);
  }
}
