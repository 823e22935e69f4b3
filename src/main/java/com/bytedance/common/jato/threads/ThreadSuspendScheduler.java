/*
 * Runs timed suspend-then-resume cycles on a dedicated HandlerThread. Each schedule method posts a
 * suspend message; the handler suspends the target threads and then posts a delayed resume message
 * that fires after the requested milliseconds. There are three independent cycles: HeapTaskDaemon,
 * the JIT worker pool, and a caller-given list of thread names. Each cycle is guarded so that only
 * one of its kind is pending at a time. If the native library fails to load, the lazily built
 * singleton keeps a null handler and every schedule call is ignored.
 */
package com.bytedance.common.jato.threads;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bytedance.common.jato.NativeLibLoader;

public class ThreadSuspendScheduler implements Handler.Callback {
    // 线程挂起间隔的线程名
    private static final String threadSuspendIntervalName = "thread_suspend_interval";

    // 延迟任务基础
    private static final int msgBase = 1000;

    // 延迟任务
    private static final int msgSuspendHeapTaskDaemon = msgBase + 1;
    private static final int msgResumeHeapTaskDaemon = msgBase + 2;
    private static final int msgSuspendJitPool = msgBase + 3;
    private static final int msgResumeJitPool = msgBase + 4;
    private static final int msgSuspendThreads = msgBase + 5;
    private static final int msgResumeThreads = msgBase + 6;

    private static final int msgUnknown = msgBase + 999;

    /**
     * This is assigned only in initialize, and only after the native library loads. A null handler
     * turns every schedule method into a no-op.
     */
    private HandlerThread handlerThread = null;
    private Handler handler;

    /**
     * The holder class defers construction, and with it the library load and the thread start,
     * until the first getInstance call. JVM class initialization runs the constructor once.
     */
    private static class SingletonHolder {
        private static final ThreadSuspendScheduler INSTANCE = new ThreadSuspendScheduler();
    }

    private  ThreadSuspendScheduler() {
        initialize();
    }

    public static ThreadSuspendScheduler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void initialize() {
        if (!NativeLibLoader.loadLibrary()) {
            // so文件加载失败
            return;
        }

        // This guards against starting a second looper thread. The handler is bound to the started
        // thread's looper, so handleMessage always runs there and never on the caller's thread.
        if (handlerThread == null) {
            handlerThread = new HandlerThread(threadSuspendIntervalName);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), this);
        }
    }

    /**
     * 调度挂起操作
     *
     * @param suspendTime 挂起时间(ms)
     */
    public void scheduleSuspend(long suspendTime) {
        // Checking both message kinds means a cycle that is waiting to suspend or waiting to
        // resume blocks the new request. Requests made meanwhile are dropped, not queued.
        if (handler == null || handler.hasMessages(msgResumeHeapTaskDaemon) || handler.hasMessages(msgSuspendHeapTaskDaemon)) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = msgSuspendHeapTaskDaemon;
        // The time is narrowed to int, so a long beyond int range wraps. For example, 4294967296
        // becomes 0, and the handler then skips it as non-positive.
        msg.arg1 = (int)suspendTime;
        handler.sendMessage(msg);
    }

    /**
     * 调度 Jit 线程池的挂起，到时后恢复
     *
     * @param resumeTime 挂起多久后恢复(ms)
     */
    public void scheduleResume(long resumeTime) {
        // This starts a JIT pool cycle: suspend now, then resume after resumeTime ms. It uses the
        // same duplicate guard as scheduleSuspend.
        if (handler == null || handler.hasMessages(msgResumeJitPool) || handler.hasMessages(msgSuspendJitPool)) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = msgSuspendJitPool;
        msg.arg1 = (int)resumeTime;
        handler.sendMessage(msg);
    }

    /**
     * 调度线程的定时挂起/恢复 - 只会执行一次定时挂起
     * @param suspendTime 挂起时间(ms)
     * @param threads 线程列表
     */
    public void scheduleSuspendThreads(long suspendTime, String[] threads) {
        if (handler == null || handler.hasMessages(msgResumeThreads) || handler.hasMessages(msgSuspendThreads)) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = msgSuspendThreads;
        msg.arg1 = (int)suspendTime;
        // The array travels with the message so the same names can be handed on to the delayed
        // resume.
        msg.obj = threads;
        handler.sendMessage(msg);
    }


    @Override
    public boolean handleMessage(Message msg) {
        // This runs on handlerThread. Returning true for every what value, unknown ones included,
        // marks each message as consumed.
        switch (msg.what) {
            case msgSuspendHeapTaskDaemon: {
                // This is a second guard on the worker thread: if a resume is already pending, a
                // cycle is in progress and this suspend is ignored.
                if (handler.hasMessages(msgResumeHeapTaskDaemon)) {
                    break;
                }
                int suspendTime = msg.arg1;
                if (suspendTime <= 0) {
                    break;
                }
                // 先挂起
                boolean suspended = ThreadSuspendHelper.suspendHeapTaskDaemon();
                // The resume is posted only after a successful suspend, so a failed suspend ends
                // the cycle with nothing to undo. For example, with arg1 of 3000 the daemon is
                // suspended now and resumed about 3000 ms later.
                if (suspended) {
                    Message delayMessage = Message.obtain();
                    delayMessage.what = msgResumeHeapTaskDaemon;
                    handler.sendMessageDelayed(delayMessage, suspendTime);
                }
                break;
            }
            case msgResumeHeapTaskDaemon: {
                // 恢复
                ThreadSuspendHelper.resumeHeapTaskDaemon();
                break;
            }
            case msgSuspendJitPool: {
                if (handler.hasMessages(msgResumeJitPool)) {
                    break;
                }
                int suspendTime = msg.arg1;
                if (suspendTime <= 0) {
                    break;
                }

                // 先挂起
                ThreadSuspendHelper.suspendJitThreadPool();
                // Unlike the HeapTaskDaemon case, the resume is always posted, because
                // suspendJitThreadPool reports no result.
                Message delayMessage = Message.obtain();
                delayMessage.what = msgResumeJitPool;
                handler.sendMessageDelayed(delayMessage, suspendTime);
                break;
            }
            case msgResumeJitPool: {
                // 恢复
                ThreadSuspendHelper.resumeJitThreadPool();
                break;
            }

            case msgSuspendThreads: {
                if (handler.hasMessages(msgResumeThreads)) {
                    break;
                }
                int suspendTime = msg.arg1;
                if (suspendTime <= 0 || !(msg.obj instanceof String[])) {
                    break;
                }
                // 先挂起
                String[] threads = (String[])msg.obj;
                for (String name : threads) {
                    // 防呆操作
                    if (!threadSuspendIntervalName.equals(name)) {
                        ThreadSuspendHelper.suspendThreadByName(name);
                    }
                }

                Message delayMessage = Message.obtain();
                delayMessage.what = msgResumeThreads;
                delayMessage.obj = threads;
                // The same array reference is reused, so the resume pass walks the names that were
                // given to scheduleSuspendThreads.
                handler.sendMessageDelayed(delayMessage, suspendTime);
                break;
            }

            case msgResumeThreads: {
                // 恢复
                if (!(msg.obj instanceof String[])) {
                    break;
                }
                String[] threads = (String[])msg.obj;
                for (String name : threads) {
                    // 防呆操作
                    if (!threadSuspendIntervalName.equals(name)) {
                        ThreadSuspendHelper.resumeThreadByName(name);
                    }
                }
                break;
            }
            default:
                break;
        }

        return true;
    }
}
