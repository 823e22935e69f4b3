/*
 * Holds one process-wide timestamp that any thread can set and read. It is 0 until the first set,
 * and each set overwrites it.
 */
package gsdk.impl.pay.toutiao;

/** When the last purchase was called (ms since the epoch). */
public final class PurchaseTimeRecorder {
    private static volatile long purchaseCallTime;

    private PurchaseTimeRecorder() {
    }

    public static void setPurchaseCallTime(long time) {
        purchaseCallTime = time;
    }

    public static long getPurchaseCallTime() {
        return purchaseCallTime;
    }
}
