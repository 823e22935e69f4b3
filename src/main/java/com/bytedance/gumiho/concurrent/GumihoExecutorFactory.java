/*
 * Wraps the main-thread executor for the given type in an ExecutorService, so callers get submit
 * and invokeAll from AbstractExecutorService on top of plain execute. The wrapper keeps no state
 * of its own: it never shuts down, never terminates and reports no pending tasks.
 */
package com.bytedance.gumiho.concurrent;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Creates the Gumiho executors: type 3 runs tasks on the main thread, type 4 when the main thread
 * is idle. Other types are refused with UnsupportedOperationException.
 */
public final class GumihoExecutorFactory {
    private GumihoExecutorFactory() {
    }

    public static ExecutorService create(int type) {
        // An unsupported type fails here, before any wrapper is built.
        final MainThreadExecutor executor = MainThreadExecutor.create(type);
        // The main looper lives as long as the app, so there is nothing to shut down.
        return new AbstractExecutorService() {
            @Override
            public void execute(Runnable command) {
                executor.execute(command);
            }

            @Override
            public void shutdown() {
            }

            @Override
            public List<Runnable> shutdownNow() {
                // Queued tasks stay in the looper, so there is nothing to hand back.
                return Collections.emptyList();
            }

            @Override
            public boolean isShutdown() {
                return false;
            }

            @Override
            public boolean isTerminated() {
                return false;
            }

            @Override
            public boolean awaitTermination(long timeout, TimeUnit unit) {
                // Returns false at once rather than waiting out the timeout, because termination
                // never comes.
                return false;
            }
        };
    }
}
