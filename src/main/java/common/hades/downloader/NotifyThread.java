/*
 * Wraps a HandlerThread and builds one Handler on its looper at the first post, under the lock so
 * parallel posts share it. getLooper waits for a started thread, so the thread must be started
 * before the first post.
 */
package common.hades.downloader;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A thread with a looper; the caller starts {@link #thread}, and work is posted to it.
 */
public class NotifyThread {
    public final HandlerThread thread;
    private Handler handler;

    public NotifyThread(String name) {
        thread = new HandlerThread(name);
    }

    public synchronized void postDelayed(Runnable runnable, long delayMs) {
        if (handler == null) {
            handler = new Handler(thread.getLooper());
        }
        handler.postDelayed(runnable, delayMs);
    }
}
