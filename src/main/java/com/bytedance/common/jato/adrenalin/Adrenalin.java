/*
 * Runs timed performance-boost sessions on a dedicated "adrenalin" HandlerThread. start2 and stop
 * post runnables to that thread, and those runnables queue START, STOP and FORCE_STOP messages;
 * the handler turns START into realStart and either stop message into realStop. realStart asks
 * JatoXL for CPU and GPU boosts, GC blocking and a render-thread change, and realStop undoes them.
 * JatoXL must be initialised before init, and init must run before start2 or stop, or those calls
 * only report an error through the logger. Apart from the constructor, state and startTime are
 * only read or written on the worker thread.
 */
package com.bytedance.common.jato.adrenalin;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.bytedance.common.jato.DebugListener;
import com.bytedance.common.jato.JatoXL;

public class Adrenalin {
    /**
     * Either STOPPED or RUNNNING. It moves only after every boost or release call in realStart or
     * realStop has returned without throwing.
     */
    private AdrenalinState state;
    /**
     * Holds the elapsedRealtime of the last boost attempt, or -1 before the first one. With -1,
     * the elapsed-time test in stop is always large, so stop adds no delay.
     */
    private long startTime;
    private HandlerThread workerThread;
    private Handler handler;
    private boolean inited;
    private Application application;
    private DebugListener logger;
    /**
     * Sets the least time stop lets a session run. It limits only the STOP that stop queues, so a
     * pending FORCE_STOP can still end the session sooner when forceStopDelay is shorter.
     */
    private long minDuration;
    /**
     * Used by startDefault, and also passed as the boost duration in realStart whatever duration
     * start2 was given.
     */
    private long defaultDuration;
    /**
     * Caps a session counted from its first start2, because FORCE_STOP is queued only when none is
     * pending and later start2 calls never move it.
     */
    private long forceStopDelay;

    private Adrenalin(Application application, long minDuration, long defaultDuration, long forceStopDelay) {
        this.state = AdrenalinState.STOPPED;
        this.startTime = -1L;
        this.inited = false;
        // No-op logger until init swaps in a Log-backed one in debug mode, so anything reported
        // before that, or in release mode, is dropped.
        this.logger = new DebugListener() {
            @Override
            public void onDebugInfo(String info) {
            }

            @Override
            public void onErrorInfo(String info, Throwable throwable) {
            }
        };
        this.application = application;
        this.minDuration = minDuration;
        this.defaultDuration = defaultDuration;
        this.forceStopDelay = forceStopDelay;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Synchronized, so two concurrent init calls cannot both create a worker thread. Only the
     * second of them takes the early return.
     */
    public synchronized void init() {
        if (!JatoXL.isInited()) {
            Log.e("Adrenalin", "you must init Jato before Adrenalin");
            return;
        }
        if (this.inited) {
            this.logger.onDebugInfo("Adrenalin has already inited");
            return;
        }
        if (JatoXL.getConfig().isDebug()) {
            this.logger = new DebugListener() {
                @Override
                public void onDebugInfo(String info) {
                    Log.i("jato", "debug: " + info);
                }

                @Override
                public void onErrorInfo(String info, Throwable throwable) {
                    if (throwable != null) {
                        Log.e("jato", "error: " + info + " " + throwable.getLocalizedMessage());
                    } else {
                        Log.e("jato", "error: " + info + " ");
                    }
                }
            };
        }
        this.logger.onDebugInfo("init with isDebug = " + JatoXL.getConfig().isDebug());
        // inited stays false until the handler exists. While the thread is starting, start2 and
        // stop therefore report "...BeforeAdrenalinInited" instead of posting to a null handler.
        this.inited = false;
        this.workerThread = new HandlerThread("adrenalin");
        this.workerThread.start();
        this.handler = new Handler(this.workerThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                Adrenalin.this.logger.onDebugInfo("handlemsg -> " + message);
                if (message.what == AdrenalinMessage.START.what) {
                    Adrenalin.this.realStart();
                } else if (message.what == AdrenalinMessage.STOP.what || message.what == AdrenalinMessage.FORCE_STOP.what) {
                    Adrenalin.this.realStop();
                }
            }
        };
        this.inited = true;
        this.logger.onDebugInfo("Adrenalin init end");
    }

    /**
     * Starts a session of defaultDuration, 5000 ms unless the Builder set another value.
     */
    public void startDefault() {
        start2(this.defaultDuration);
    }

    /**
     * All queue checks and edits run inside a posted runnable, so they are ordered with message
     * handling on the worker thread. Example with forceStopDelay 10000: start2(5000) at t=0 queues
     * START, STOP at 5000 and FORCE_STOP at 10000. Then start2(3000) at t=4000 moves STOP to 7000
     * and leaves FORCE_STOP alone. realStop at 7000 clears both.
     */
    public void start2(final long duration) {
        if (this.workerThread == null || !this.workerThread.isAlive()) {
            this.logger.onErrorInfo("StartBeforeLooperReady", new RuntimeException("StartBeforeLooperReady"));
        } else if (!this.inited) {
            this.logger.onErrorInfo("StartBeforeAdrenalinInited", new RuntimeException("StartBeforeAdrenalinInited"));
        } else {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    Adrenalin.this.logger.onDebugInfo("start with duration " + duration);
                    // Avoids a second START while one is still queued; realStart would ignore it
                    // anyway once RUNNNING.
                    if (!Adrenalin.this.handler.hasMessages(AdrenalinMessage.START.what)) {
                        Adrenalin.this.logger.onDebugInfo("insert start message");
                        Adrenalin.this.handler.sendEmptyMessage(AdrenalinMessage.START.what);
                    }
                    // Drops the earlier STOP so the newest duration wins, even when it is shorter
                    // than the time that was left.
                    Adrenalin.this.handler.removeMessages(AdrenalinMessage.STOP.what);
                    Adrenalin.this.logger.onDebugInfo("remove all stop messages");
                    Adrenalin.this.handler.sendEmptyMessageDelayed(AdrenalinMessage.STOP.what, duration);
                    Adrenalin.this.logger.onDebugInfo("insert stop message with duration = " + duration);
                    if (!Adrenalin.this.handler.hasMessages(AdrenalinMessage.FORCE_STOP.what)) {
                        Adrenalin.this.handler.sendEmptyMessageDelayed(AdrenalinMessage.FORCE_STOP.what, Adrenalin.this.forceStopDelay);
                    }
                }
            });
        }
    }

    /**
     * Replaces any pending STOP with one delayed by whatever is left of minDuration. FORCE_STOP is
     * left pending. With no session running, the STOP still fires and realStop only logs.
     */
    public void stop() {
        if (this.workerThread == null || !this.workerThread.isAlive()) {
            this.logger.onErrorInfo("StopBeforeLooperReady", new RuntimeException("StopBeforeLooperReady"));
        } else if (!this.inited) {
            this.logger.onErrorInfo("StopBeforeAdrenalinInited", new RuntimeException("StopBeforeAdrenalinInited"));
        } else {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    Adrenalin.this.logger.onDebugInfo("stop and remove all stop messages");
                    Adrenalin.this.handler.removeMessages(AdrenalinMessage.STOP.what);
                    long delay = 0L;
                    // Example with startTime 10000 and minDuration 2000: at 10500 the delay is
                    // 1500, so release happens at 12000. At 13000 the delay stays 0.
                    if (SystemClock.elapsedRealtime() - Adrenalin.this.startTime < Adrenalin.this.minDuration) {
                        delay = (Adrenalin.this.startTime + Adrenalin.this.minDuration) - SystemClock.elapsedRealtime();
                    }
                    Adrenalin.this.logger.onDebugInfo("insert stop message with delay = " + delay);
                    Adrenalin.this.handler.sendEmptyMessageDelayed(AdrenalinMessage.STOP.what, delay);
                }
            });
        }
    }

    /**
     * Boosts are applied only from STOPPED, so a START while RUNNNING changes nothing else. If a
     * boost call throws, state stays STOPPED although startTime already holds the new time.
     */
    private void realStart() {
        this.logger.onDebugInfo("real start with status = " + this.state.name());
        if (this.state == AdrenalinState.STOPPED) {
            try {
                this.startTime = SystemClock.elapsedRealtime();
                // Both boosts are requested for defaultDuration, not for the duration passed to
                // start2.
                JatoXL.tryCpuBoost(this.defaultDuration);
                JatoXL.tryGpuBoost(this.defaultDuration);
                JatoXL.startBlockGc(Adrenalin.class.getCanonicalName());
                // The value -20 here is paired with 19 in realStop.
                JatoXL.boostRenderThread(this.application, -20);
                this.state = AdrenalinState.RUNNNING;
                this.logger.onDebugInfo("real start success");
            } catch (Throwable throwable) {
                this.logger.onErrorInfo("startReal failed", throwable);
            }
        }
    }

    /**
     * Clears the session's other pending STOP and FORCE_STOP, then acts only on a RUNNNING
     * session; in STOPPED it only logs. If a release call throws, state stays RUNNNING and a later
     * STOP repeats the whole release.
     */
    private void realStop() {
        this.logger.onDebugInfo("real stop with status = " + this.state.name());
        this.handler.removeMessages(AdrenalinMessage.FORCE_STOP.what);
        this.handler.removeMessages(AdrenalinMessage.STOP.what);
        if (this.state == AdrenalinState.RUNNNING) {
            try {
                JatoXL.releaseBoost();
                JatoXL.stopBlockGc(Adrenalin.class.getCanonicalName());
                JatoXL.boostRenderThread(this.application, 19);
                this.state = AdrenalinState.STOPPED;
                this.logger.onDebugInfo("real stop success");
            } catch (Throwable throwable) {
                this.logger.onErrorInfo("stopReal failed", throwable);
            }
        }
    }

    /**
     * Collects the settings for Adrenalin. Each setter ignores values of zero or less and keeps
     * its default. forceStopDelay stays -1 until it is set to a positive value.
     */
    public static class Builder {
        private Application application;
        private long minDuration = 2000L;
        private long defaultDuration = 5000L;
        private long forceStopDelay = -1L;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setMinDuration(long duration) {
            if (duration > 0) {
                this.minDuration = duration;
            }
            return this;
        }

        public Builder setDefaultDuration(long duration) {
            if (duration > 0) {
                this.defaultDuration = duration;
            }
            return this;
        }

        public Builder setForceStopDelay(long delay) {
            if (delay > 0) {
                this.forceStopDelay = delay;
            }
            return this;
        }

        /**
         * An unset forceStopDelay becomes twice defaultDuration, e.g. 10000 ms with the defaults.
         * A missing application is passed through as null.
         */
        public Adrenalin build() {
            if (this.forceStopDelay < 0) {
                this.forceStopDelay = this.defaultDuration * 2;
            }
            return new Adrenalin(this.application, this.minDuration, this.defaultDuration, this.forceStopDelay);
        }
    }

    public static class Defaults {
        public static long unsetFirst = -1L;
        public static long unsetSecond = -1L;
        public static long unsetThird = -1L;
    }
}
