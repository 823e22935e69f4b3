/*
 * An immutable pair of a thread's Linux tid and its name; JatoXL matches the name to find the
 * RenderThread's tid.
 */
package com.bytedance.common.jato.threads;

/**
 * One thread of this process, built by the native side.
 */
public class ThreadInfo {
    private final int tid;
    private final String threadName;

    public ThreadInfo(int tid, String threadName) {
        this.tid = tid;
        this.threadName = threadName;
    }

    public int getTid() {
        return tid;
    }

    public String getThreadName() {
        return threadName;
    }
}
