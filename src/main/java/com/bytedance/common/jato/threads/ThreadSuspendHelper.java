/*
 * Wraps native thread control in ThreadNative so threads of this process can be suspended, resumed
 * and inspected by Thread object, by name, or by name prefix. Thread-object calls first map the
 * Thread to a tid and go native only when that tid is positive. Name-based calls pass the string
 * straight through. The JIT pool methods walk a fresh native snapshot of all threads and act on
 * each thread whose name starts with the JIT worker prefix. getDdmThreadStats reads a byte blob
 * from DdmVmInternal through reflection and parses it into ThreadStats objects.
 */
package com.bytedance.common.jato.threads;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ThreadSuspendHelper {
    // Jit线程池 前缀
    private static final String jitWorkerThreadPrefix = "Jit thread pool worker thread";

    // HeapTaskDaemon 名字
    private static final String heapTaskDaemonName = "HeapTaskDaemon";

    /**
     * 挂起一个线程
     * @return
     */
    public static boolean suspendThread(Thread thread) {
        // A tid of zero or below means no usable native thread id, so the call reports false
        // without reaching the native suspend.
        int tid = ThreadNative.nativeGetThreadTid(thread);
        if (tid > 0) {
            return ThreadNative.nativeSuspendThread(tid);
        }

        return false;
    }

    /**
     * 恢复一个线程
     *
     * @param thread
     * @return
     */
    public static boolean resumeThread(Thread thread) {
        int tid = ThreadNative.nativeGetThreadTid(thread);
        if (tid > 0) {
            return ThreadNative.nativeResumeThread(tid);
        }

        return false;
    }

    /**
     * 挂起指定线程名字对应的线程
     *
     * @param name 线程名
     * @return 是否成功
     */
    public static boolean suspendThreadByName(String name) {
        return  ThreadNative.nativeSuspendThreadByName(name);
    }

    /**
     * 恢复指定线程名字对应的线程
     *
     * @param name
     * @return 是否成功
     */
    public static boolean resumeThreadByName(String name) {
        return  ThreadNative.nativeResumeThreadByName(name);
    }

    /**
     * 获取所有线程信息
     *
     * @return 线程信息数组
     */
    public static ThreadInfo[] getAllThreadInfo(boolean excludeAnr) {
        return ThreadNative.nativeGetAllThreadInfo(excludeAnr);
    }

    /**
     * 获取线程各种计数状态
     *
     * @param thread 目标线程
     * @return 统计信息
     */
    public static int[] getThreadStats(Thread thread) {
        // This uses the same tid lookup as suspendThread. It returns null, rather than an empty
        // array, when no positive tid was found.
        int tid = ThreadNative.nativeGetThreadTid(thread);
        if (tid > 0) {
            return ThreadNative.nativeGetThreadStats(tid);
        }
        return null;
    }

    /**
     * 挂起 HeapTaskDaemon 线程
     *
     * @return true-成功 false-失败
     */
    public static boolean suspendHeapTaskDaemon() {
        return suspendThreadByName(heapTaskDaemonName);
    }

    /**
     * 恢复 HeapTaskDaemon 线程
     *
     * @return true-成功 false-失败
     */
    public static boolean resumeHeapTaskDaemon() {
        return resumeThreadByName(heapTaskDaemonName);
    }

    /**
     * 挂起 Jit 线程池
     */
    public static void suspendJitThreadPool() {
        // Each call takes a new snapshot, so a thread started after this point is not suspended. A
        // null or empty snapshot makes the call a no-op.
        ThreadInfo[] allThreadInfos = ThreadSuspendHelper.getAllThreadInfo(false);
        if (allThreadInfos == null || allThreadInfos.length == 0) {
            return;
        }

        for (ThreadInfo info : allThreadInfos) {
            String name = info.getThreadName();
            if (name != null && name.startsWith(jitWorkerThreadPrefix)) {
                // The result of each native suspend is discarded, so the caller cannot see whether
                // any single worker failed to suspend.
                ThreadNative.nativeSuspendThread(info.getTid());
            }
        }
    }

    /**
     * 恢复 Jit 线程池
     */
    public static void resumeJitThreadPool() {
        // This matches by the same prefix as suspendJitThreadPool, so it resumes the JIT workers
        // that exist now, not a list saved by the suspend call.
        ThreadInfo[] allThreadInfos = ThreadSuspendHelper.getAllThreadInfo(false);
        if (allThreadInfos == null || allThreadInfos.length == 0) {
            return;
        }

        for (ThreadInfo info : allThreadInfos) {
            String name = info.getThreadName();
            if (name != null && name.startsWith(jitWorkerThreadPrefix)) {
                ThreadNative.nativeResumeThread(info.getTid());
            }
        }
    }

    /**
     * 获取DDMS中的线程信息
     * @return
     */
    public static List<ThreadStats> getDdmThreadStats() {
        byte[] data = null;
        try {
            Class<?> clazz = Class.forName("org.apache.harmony.dalvik.ddmc.DdmVmInternal");
            Method method = clazz.getDeclaredMethod("getThreadStats");
            method.setAccessible(true);
            // getThreadStats is invoked as a static method, hence the null receiver. Any failure
            // here, such as a missing class or method or an invocation error, is printed and
            // leaves data null, which turns into a null result below.
            data = (byte[])method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(data == null) {
            return null;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data, 0, data.length);
        // ByteBuffer already defaults to big-endian, so setting it here only makes the byte order
        // of the multi-byte reads explicit.
        buffer.order(ByteOrder.BIG_ENDIAN);

        // message header len
        byte messageHdrLen = buffer.get();
        // entry header len
        byte entryHdrLen = buffer.get();
        // thread count
        int threadCount = ((int)buffer.getShort()) & 0xffff;

        // The blob is read as one byte, one byte, an unsigned 16-bit count, and then count entries
        // of 18 bytes each (int, byte, int, int, int, byte). The count is masked with 0xffff, so a
        // raw short of 0xFFFF gives 65535, not -1.
        List<ThreadStats> threadStats = new ArrayList<>();
        // If the blob is shorter than the count implies, a BufferUnderflowException escapes,
        // because only the reflective call is inside the try.
        for (int i = 0; i < threadCount; i++) {
            int threadId = buffer.getInt();
            // Single-byte fields are masked with 0xff, so a byte of 0xC8 becomes 200 instead of
            // -56. The same masking is applied to isDaemon.
            int status = buffer.get() & 0xff;
            int tid = buffer.getInt();
            int userTime = buffer.getInt();
            int systemTime = buffer.getInt();
            int isDaemon = buffer.get() & 0xff;

            ThreadStats stats = new ThreadStats(threadId, status, tid, userTime, systemTime, isDaemon);
            threadStats.add(stats);
        }

        return threadStats;
    }
}
