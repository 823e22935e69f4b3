/*
 * Stand-in for NativeLoadCompat (compatible.standard), which readies System.loadLibrary on old
 * Android versions. A desktop JVM and Robolectric need no such preparation, so prepare does nothing.
 */
package compatible.standard;

public class NativeLoadCompat {
    public static void prepare() {
    }
}
