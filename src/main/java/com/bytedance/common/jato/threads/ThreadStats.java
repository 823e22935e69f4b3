/*
 * An immutable value holding one int per field of the stats layout. The daemon flag is kept as an
 * int, not a boolean, so callers compare it with zero.
 */
package com.bytedance.common.jato.threads;

/**
 * One entry of the DDM thread stats chunk, whose layout is thread id, status, Linux tid, user
 * time, system time and daemon flag; the parameters are named after that layout.
 */
public class ThreadStats {
    private final int threadId;
    private final int status;
    private final int tid;
    private final int userTime;
    private final int systemTime;
    private final int isDaemon;

    public ThreadStats(int threadId, int status, int tid, int userTime, int systemTime, int isDaemon) {
        this.threadId = threadId;
        this.status = status;
        this.tid = tid;
        this.userTime = userTime;
        this.systemTime = systemTime;
        this.isDaemon = isDaemon;
    }

    public int getThreadId() {
        return threadId;
    }

    public int getStatus() {
        return status;
    }

    public int getTid() {
        return tid;
    }

    public int getUserTime() {
        return userTime;
    }

    public int getSystemTime() {
        return systemTime;
    }

    public int getIsDaemon() {
        return isDaemon;
    }
}
