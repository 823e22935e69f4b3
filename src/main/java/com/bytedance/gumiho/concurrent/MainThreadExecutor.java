/*
 * Runs tasks on the Android main thread in one of two ways, chosen by the integer type: type 3
 * posts each command to a main-looper Handler, and type 4 adds it as a one-shot idle handler on
 * the main MessageQueue. Both paths wrap the command in TimedRunnable, which times the run and
 * reports any run longer than 50 ms. Below API 23, a call from a background thread needs the main
 * queue, which is found once by reflection and then shared through a volatile field.
 */
package com.bytedance.gumiho.concurrent;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

class MainThreadExecutor implements Executor {

    /**
     * Bound to the main looper when the executor is built, so posts land on the main thread
     * whichever thread builds the executor.
     */
    private final Handler mainHandler;
    private final int type;
    private volatile MessageQueue cachedQueue;

    public MainThreadExecutor(int type) {
        this.type = type;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    // type 3 posts to the main thread, type 4 runs when the main thread is idle
    @Override
    public void execute(Runnable command) {
        if (type == 3) {
            mainHandler.post(new TimedRunnable(command, type));
        } else if (type == 4) {
            if (Build.VERSION.SDK_INT >= 23) {
                mainHandler.getLooper().getQueue().addIdleHandler(new IdleHandlerTask(command, type));
            } else {
                // On the main thread Looper.myQueue() already is the main queue, so no reflection
                // is needed.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Looper.myQueue().addIdleHandler(new IdleHandlerTask(command, type));
                } else {
                    // Double-checked locking: the volatile read skips the lock once the queue is
                    // known, and the second check inside the lock stops two threads from both
                    // running the reflection. If the lookup returns null, the command is not
                    // scheduled and the next call tries the lookup again.
                    if (cachedQueue == null) {
                        synchronized (MainThreadExecutor.class) {
                            if (cachedQueue == null) {
                                cachedQueue = findMainQueue();
                            }
                        }
                    }

                    if (cachedQueue != null) {
                        cachedQueue.addIdleHandler(new IdleHandlerTask(command, type));
                    }
                }
            }
        }
    }

    // Looper.getQueue() is unavailable before API 23, so the main queue is read by reflection
    private MessageQueue findMainQueue() {
        try {
            final Class<?> looperClass = Class.forName("android.os.Looper");
            final Field queueField = looperClass.getDeclaredField("mQueue");
            queueField.setAccessible(true);

            return (MessageQueue) queueField.get(mainHandler.getLooper());
        } catch (Throwable e) {
            Log.e("GumihoScheduler", "reflect get main queue failed, " + e.getMessage());
        }

        return null;
    }

    /**
     * 使用Factory创建对象
     */
    static MainThreadExecutor create(int type) {
        // execute does nothing for any type other than 3 or 4, so create throws instead of
        // returning such an executor.
        if (type == 3 || type == 4) {
            return new MainThreadExecutor(type);
        }

        throw new UnsupportedOperationException("can not create MainExecutor for type " + type);
    }

    /**
     * The comparison is strict: a task taking 51 ms is reported, and one taking exactly 50 ms is
     * not.
     */
    private static final long SLOW_TASK_THRESHOLD_MS = 50L;

    static class TimedRunnable implements Runnable {
        private final Runnable task;
        private final int type;

        TimedRunnable(Runnable task, int type) {
            this.task = task;
            this.type = type;
        }

        @Override
        public void run() {
            long start = SystemClock.uptimeMillis();
            if (task != null) {
                task.run();
                // Elapsed time covers only task.run(). If the task throws, the check is skipped. A
                // null task runs nothing and is never reported.
                if (SystemClock.uptimeMillis() - start > SLOW_TASK_THRESHOLD_MS) {
                    SlowTaskReporter.INSTANCE.reportSlowTask(0, task.toString(), type);
                }
            }
        }
    }

    static class IdleHandlerTask implements MessageQueue.IdleHandler {
        private final TimedRunnable timedTask;

        public IdleHandlerTask(Runnable command, int type) {
            timedTask = new TimedRunnable(command, type);
        }

        @Override
        public boolean queueIdle() {
            timedTask.run();
            // Returning false removes the handler after its first idle call, so each command runs
            // once.
            return false;
        }
    }
}
