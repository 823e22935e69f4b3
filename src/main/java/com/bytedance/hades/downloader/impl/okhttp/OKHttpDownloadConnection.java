/*
 * Streams an HTTP response into buffers exchanged with native code, for one connection identified
 * by a native id. connectImpl opens the transport and submits loopAndRead to the IO executor. It
 * then returns the response code while the worker reads. loopAndRead fills each JavaBuffer from
 * the stream and hands it over through onRead, then reports the end through onSucceeded or
 * onFailed. close sets the canceled flag and cancels the transport and the future; release also
 * waits on this object's monitor until the loop's finally block notifies it. doGet is a separate
 * static one-shot request that returns JSON text.
 */
package com.bytedance.hades.downloader.impl.okhttp;

import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.bytedance.hades.downloader.impl.DownloadNetworkManager;
import com.bytedance.hades.downloader.impl.settings.DownloadSetting;
import com.bytedance.hades.downloader.impl.util.CommonUtils;

import hades.downloader.HttpConnection;
import hades.downloader.HttpUrlConnectionImpl;
import hades.downloader.IoUtils;
import hades.downloader.OkHttpConnection;
import hades.downloader.ThreadAffinity;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class OKHttpDownloadConnection {
    private static final String LOG_TAG = "Hades-J-OKCon";


    /**
     * Chosen once in the constructor: HttpUrlConnectionImpl on KitKat and below, OkHttpConnection
     * above.
     */
    private final HttpConnection mRealConnection;

    /**
     * Volatile because the connecting thread, the executor worker and close/release all read or
     * write it.
     */
    private volatile ConnectionState mStatus = ConnectionState.IDLE;
    private volatile boolean canceled = false;

    /**
     * Set when the read loop is submitted, and cleared by close or by the worker itself through
     * assignFuture(null) when the loop ends.
     */
    private Future<?> downloadFuture = null;

    /**
     * Passed back on every native callback so native code can match the call to its connection.
     */
    private final long connectionId;


    public OKHttpDownloadConnection(long connectionId) {
        this.connectionId = connectionId;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            this.mRealConnection = new HttpUrlConnectionImpl();
        } else {
            this.mRealConnection = new OkHttpConnection();
        }
    }

    private void loopAndRead() {
        // Checking canceled and setting CONNECTED under the lock pairs with release, which calls
        // close and reads mStatus under the same lock. Either release sees CONNECTED and waits for
        // the notify in finally, or this check sees canceled and returns before any stream is
        // opened.
        synchronized (this) {
            if (canceled) {
                mStatus = ConnectionState.CANCELED;
                return;
            }
            mStatus = ConnectionState.CONNECTED;
        }


        // The local shadows the field, so the SUCCEED, FAILED and CANCELED writes below stay
        // local. The field keeps reading CONNECTED until the finally block publishes the outcome
        // under the lock.
        ConnectionState mStatus = this.mStatus;
        InputStream in = null;
        JavaBuffer buffer = null;
        try {
            in = mRealConnection.getStream();
            buffer = obtainBuffer(connectionId);
            int readCount = 0;
            // Fill each buffer from the stream, hand it to native code and continue with the buffer it returns
            do {
                if (buffer == null) {
                    throw new Exception("buffer is null");
                }

                final byte[] data = buffer.data;
                final int dataCapacity = data.length;
                int dataSize = 0;
                int bufferFree = dataCapacity;
                // Reads until the buffer is full or the stream ends. Example with capacity 8192:
                // reads of 5000 and 3192 leave bufferFree at 0, so the 8192 bytes go to onRead.
                // readCount is 3192, not -1, so the outer loop goes on with the returned buffer.
                // At end of stream a partial buffer is still handed over, and the outer loop
                // stops.
                do {
                    // Checked before every read so a cancel that lands between reads ends the loop
                    // through the catch path.
                    if (canceled) {
                        throw new Exception("okhttp close when read");
                    }
                    if (bufferFree > 0) {
                        readCount = in.read(data, dataSize, bufferFree);
                        if (readCount != -1) {
                            dataSize += readCount;
                            bufferFree = dataCapacity - dataSize; continue;
                        }
                    }
                    if (dataSize > 0) {
                        // The filled buffer is handed over and not recycled here; the returned one
                        // is filled next. A null return fails at the next pass unless the stream
                        // has already ended.
                        buffer = onRead(connectionId, buffer.address, dataSize);
                    }
                    break;
                } while (true);
            } while (readCount != -1);

            mStatus = ConnectionState.SUCCEED;
            onSucceeded(connectionId);
        } catch (Throwable e) {
            if (canceled) {
                mStatus = ConnectionState.CANCELED;
            } else {
                mStatus = ConnectionState.FAILED;
                // Fallback code for anything that is not an IOException.
                int code = -509999;
                if (e instanceof IOException) {
                    code = CommonUtils.getErrorCode((IOException) e);
                }
                onFailed(connectionId, code, "LoopAndRead failed, " + e);
            }
        } finally {
            // Closes the stream, returns the buffer still held (if any) to native code, and closes
            // the transport. Only then does it publish the final state and wake a waiting release.
            IoUtils.closeQuietly(in);
            if (buffer != null) {
                recycleBuffer(connectionId, buffer.address);
            }
            mRealConnection.close();
            synchronized (this) {
                this.mStatus = mStatus;
                // Only release waits on this monitor, and it always calls close first, so a notify
                // is needed only when canceled is set.
                if (canceled) {
                    notifyAll();
                }
            }
        }
    }

    /**
     * Not synchronized; the canceled flag makes repeat calls no-ops. The transport is cancelled
     * while CONNECTING or CONNECTED, so a read blocked in the loop fails at once; the loop also
     * sees the flag at its next read, and its future is cancelled with interrupt.
     */
    private void close() {
        if (canceled) {
            return;
        }
        canceled = true;
        if (mStatus == ConnectionState.CONNECTING || mStatus == ConnectionState.CONNECTED) {
            try {
                mRealConnection.cancel();
            } catch (Throwable ignored) {
            }
        }
        Future<?> future = downloadFuture;
        if (future != null) {
            downloadFuture = null;
            try {
                future.cancel(true);
            } catch (Throwable ignored) {
            }
        }
    }


    /**
     * Returns the response code. It returns 0 when cancelled, and 0 after reporting onFailed on
     * any other error. The params string is parsed as a JSON object for the transport.
     */
    private int connectImpl(String url, String params, String userAgent) {
        int responseCode = 0;
        try {
            mStatus = ConnectionState.CONNECTING;
            JSONObject paramObject = new JSONObject(params);
            mRealConnection.connect(url, paramObject, userAgent);
            // close may have run while connect was blocked; in that case no read loop is started.
            if (canceled) {
                Log.i(LOG_TAG, "connectImpl: closed1");
                mStatus = ConnectionState.CANCELED;
                return 0;
            }
            mStatus = ConnectionState.CONNECTING;
            if (canceled) {
                Log.i(LOG_TAG, "connectImpl: closed2");
                mStatus = ConnectionState.CANCELED;
                return 0;
            }

            // The worker optionally binds itself to a core and sets a thread priority from the
            // settings, where 0 leaves either unchanged. It then runs the read loop and clears the
            // stored future.
            downloadFuture = DownloadNetworkManager.getIoExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DownloadSetting setting = DownloadSetting.getInstance();
                    int [] coreAffinity = new int[] {setting.optInt("thread_core", 0)};

                    if (coreAffinity[0] != 0) {
                        ThreadAffinity.bindToCore(Process.myTid(), coreAffinity[0]);
                    }
                    int priority;
                    priority = setting.optInt("thread_priority", 0);
                    if (priority != 0) {
                        Log.i(LOG_TAG, "LoopAndRead: setThreadPriority: " + priority);
                        Process.setThreadPriority(priority);
                    }

                    invokeLoopAndRead(OKHttpDownloadConnection.this);
                    assignFuture(OKHttpDownloadConnection.this, null);
                }
            });
            // Called after the submit, so the read loop may already be consuming the body.
            responseCode = getResponseCode();
        } catch (Throwable e) {
            // A failure caused by a cancel is reported as CANCELED, without an onFailed callback.
            if (canceled) {
                mStatus = ConnectionState.CANCELED;
                return 0;
            }
            int code = -509999;
            if (e instanceof IOException) {
                code = CommonUtils.getErrorCode((IOException) e);
            }
            Log.e(LOG_TAG, "connect ex: code = " + code + ", e = " + e);

            onFailed(connectionId, code, "connectImpl: " + e);
            mStatus = ConnectionState.FAILED;
        }
        return responseCode;
    }

    public static void invokeLoopAndRead(OKHttpDownloadConnection connection) {
        connection.loopAndRead();
    }


    /**
     * Static so the anonymous Runnable can clear the field; returns its argument unchanged.
     */
    public static Future assignFuture(OKHttpDownloadConnection connection, Future future) {
        connection.downloadFuture = future;
        return future;
    }

    /**
     * The JavaBuffer constructor passes the object itself to createBuffer; only the resulting
     * address is returned.
     */
    private static long createJavaBuffer(int capacity) {
        JavaBuffer buffer = new JavaBuffer(capacity);
        return buffer.address;
    }

    /**
     * Returns the request result as a JSON string; on failure
     * {"code": error_code, "response": exception_text}.
     */
    public static String doGet(String url, String params) {
        try {
            JSONObject json = new JSONObject(params);

            final JSONObject jsonObject;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                jsonObject = HttpUrlConnectionImpl.getJson(url, json);
            } else {
                jsonObject = OkHttpConnection.getJson(url, json);
            }

            return jsonObject.toString();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "doGet, e = " + e);
            // The failure JSON is assembled by hand, with JSONObject.quote escaping the exception
            // text. IOExceptions map through CommonUtils and everything else gets -509999.
            String responseStr = e + "";
            int code = -509999;
            if (e instanceof IOException) {
                code = CommonUtils.getErrorCode((IOException) e);
            }
            return "{\"code\":" + code + ", \"response\": " + JSONObject.quote(responseStr) + "}";
        }
    }

    private int getResponseCode() {
        return mRealConnection.getResponseCode();
    }

    private String getResponseHeaderFieldImpl(String field) {
        return mRealConnection.getHeader(field);
    }

    /**
     * Cancels, then blocks while the loop is CONNECTED. wait releases the monitor so the loop's
     * finally block can take it, publish its state and notify. An interrupt ends the wait
     * silently.
     */
    private void release() {
        synchronized (this) {
            close();
            if (mStatus == ConnectionState.CONNECTED) {
                try {
                    Log.d(LOG_TAG, "java close wait1");
                    wait();
                    Log.d(LOG_TAG, "java close wait2");
                } catch (InterruptedException ignored) {
                }
            }


        }
    }

    /**
     * Returns the address that is later passed to onRead and recycleBuffer for this buffer.
     */
    public static native long createBuffer(JavaBuffer buffer, byte[] data, int length);

    private native JavaBuffer obtainBuffer(long connectionId);

    private native void recycleBuffer(long connectionId, long bufferAddress);

    private native void onFailed(long connectionId, int code, String message);

    private native void onSucceeded(long connectionId);

    /**
     * Receives the filled size and returns the next buffer to fill.
     */
    private native JavaBuffer onRead(long connectionId, long bufferAddress, int size);

    /**
     * A connection moves from IDLE through CONNECTING and CONNECTED to one of the three end
     * states.
     */
    public enum ConnectionState {
        IDLE,
        CONNECTING,
        CONNECTED,
        FAILED,
        SUCCEED,
        CANCELED
    }
}
