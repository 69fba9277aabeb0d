/*
 * Runs each submitted Runnable on a shared cached thread pool, which reuses idle threads and
 * creates new ones as needed.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

  private static final Executor sExecutor = Executors.newCachedThreadPool();

  public static void execute(Runnable runnable) {
      sExecutor.execute(runnable);
  }
}
