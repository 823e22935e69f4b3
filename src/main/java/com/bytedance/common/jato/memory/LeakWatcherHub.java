/*
 * One daemon thread per process, started by the first register, blocks on the reference queue
 * until a GC clears the sentinel. It then arms a new sentinel and calls every listener with the
 * runtime's free and total heap. Listeners live in a copy-on-write list, so they can register or
 * unregister while the thread is calling them.
 */
package com.bytedance.common.jato.memory;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners about each garbage collection. A weakly held sentinel is cleared by every GC;
 * a daemon thread waits for that on a reference queue, reports the heap figures and arms a new
 * sentinel.
 */
public class LeakWatcherHub {
    public interface MemoryEventListener {
        void onGcEvent(long heapFree, long total, long dirty);
    }

    private static final LeakWatcherHub INSTANCE = new LeakWatcherHub();

    private final CopyOnWriteArrayList<MemoryEventListener> listeners = new CopyOnWriteArrayList<>();
    private final ReferenceQueue<Object> queue = new ReferenceQueue<>();
    /**
     * The field keeps the WeakReference object itself reachable; a reference that is collected is
     * never enqueued, and the watcher would then wait forever.
     */
    private WeakReference<Object> sentinel;
    private Thread watchThread;

    public static LeakWatcherHub getInstance() {
        return INSTANCE;
    }

    public synchronized void register(MemoryEventListener listener) {
        listeners.addIfAbsent(listener);
        if (watchThread == null) {
            // Nothing holds the new Object strongly, so the next GC can clear it and enqueue this
            // sentinel.
            sentinel = new WeakReference<>(new Object(), queue);
            // The thread starts only once; unregistering every listener leaves it running.
            watchThread = new Thread(this::watchGc, "JatoGcWatcher");
            watchThread.setDaemon(true);
            watchThread.start();
        }
    }

    public void unregister(MemoryEventListener listener) {
        listeners.remove(listener);
    }

    private void watchGc() {
        while (true) {
            try {
                queue.remove();
            } catch (InterruptedException e) {
                return;
            }
            // The sentinel is rearmed before the listeners run, so a GC that happens during a slow
            // listener is queued and seen on the next pass.
            sentinel = new WeakReference<>(new Object(), queue);
            Runtime runtime = Runtime.getRuntime();
            for (MemoryEventListener listener : listeners) {
                // Listeners run on the watcher thread, one after another, and must not block it
                // for long.
                listener.onGcEvent(runtime.freeMemory(), runtime.totalMemory(), 0);
            }
        }
    }
}
