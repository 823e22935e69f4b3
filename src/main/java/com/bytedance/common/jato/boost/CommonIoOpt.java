/*
 * Java entry points for native I/O-priority controls plus a file-copy stress test. The native
 * library is loaded when the class initialises. Every public priority call returns at once below
 * API 29, and the two setters validate their arguments before reaching native code. runStressTest
 * drives runFileCopyTest, which sets this thread's priority, writes and copies a large file, then
 * resets the priority.
 */
package com.bytedance.common.jato.boost;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bytedance.common.jato.NativeLibLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class CommonIoOpt {
    private static final String TAG = "iopriority_opt";
    /**
     * The two constants bound the accepted ioClass range: 2 to 3 inclusive.
     */
    public static final int IO_PRIORITY_BEST_EFFORT = 2; 
    public static final int IO_PRIORITY_IDLE = 3;

    static {
        NativeLibLoader.loadLibrary();
    }

    /**
     * Below API 29 nothing happens. Only Exception is caught, so Errors such as
     * UnsatisfiedLinkError from the native call still propagate.
     */
    public static void init(String[] muOpenReplace, String[] openReplaceArray, String[] muRenameReplace,String[] muStatfsReplace) {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        try {
            nativeInit(muOpenReplace, openReplaceArray, muRenameReplace, muStatfsReplace);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static native void nativeInit(String[] muOpenReplace, String[] openReplaceArray, String[] muRenameReplace,String[] muStatfsReplace);


    /**
     * Returns 0 both when skipped below API 29 and when the arguments are rejected, without
     * calling native code. ioLevel must be 0 to 7. For example, (3, 4) reaches nSetIoPriority,
     * while (1, 4) or (2, 8) return 0.
     */
    public static int setIoPriority(int ioClass, int ioLevel) {
        if (Build.VERSION.SDK_INT < 29) {
            return 0;
        }
        if (ioClass < IO_PRIORITY_BEST_EFFORT || ioClass > IO_PRIORITY_IDLE || ioLevel < 0 || ioLevel > 7) {
            return 0;
        }
        return nSetIoPriority(ioClass, ioLevel);
    }

    /**
     * Same checks and return rules as setIoPriority, but the priority is applied to the given
     * thread id.
     */
    public static int setIoPriorityByTid(int tid, int ioClass, int ioLevel) {
        if (Build.VERSION.SDK_INT < 29) {
            return 0;
        }
        if (ioClass < IO_PRIORITY_BEST_EFFORT || ioClass > IO_PRIORITY_IDLE || ioLevel < 0 || ioLevel > 7) {
            return 0;
        }
        return nSetIoPriorityByTid(tid, ioClass, ioLevel);
    }


    public static void resetIoPriority() {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        nResetIoPriority();
    }

    public static void resetIoPriorityByTid(int tid) {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        nResetIoPriorityByTid(tid);
    }

    private static native int nSetIoPriority(int ioClass, int ioLevel);

    private static native int nSetIoPriorityByTid(int tid, int ioClass, int ioLevel);

    private static native void nResetIoPriority();

    private static native void nResetIoPriorityByTid(int tid);

    /**
     * Returns immediately. The ten copy rounds run one after another on a new thread named "test".
     */
    public static void runStressTest(final Context context) {
        Thread testThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 10; i++) {
                    runFileCopyTest(context);
                }
            }
        });
        testThread.setName("test");
        testThread.start();
    }

    /**
     * Both files sit in the cache directory and are rewritten on every round. The reset in finally
     * runs only when ret is 0 or more, so it is skipped if setIoPriority returned a negative value
     * or threw.
     */
    private static void runFileCopyTest(Context context) {
        int ret = -1;
        File internalDir = context.getCacheDir();
        File originalFile = new File(internalDir, "largefile.data");
        File copiedFile = new File(internalDir, "largefile2.data");
        try {
            ret = setIoPriority(IO_PRIORITY_IDLE, 4);
            // The size is 1024*1024*1024 = 1073741824 bytes (1 GiB). It fits in an int and is
            // widened to long.
            createLargeFile(originalFile, 1024 * 1024 * 1024);
            long startTime = System.nanoTime();
            copyFile(originalFile.toPath(), copiedFile.toPath());
            long endTime = System.nanoTime();
            long timeTaken = endTime - startTime;
            Log.d(TAG, "iopriority_opt File copied successfully. dir: " + internalDir + ". Time taken: " + timeTaken + " nanoseconds. ret: " + ret);
        } catch (IOException e) {
            Log.e(TAG, "iopriority_opt File operations failed: " + e.getMessage(), e);
        } finally {
            if (ret >= 0) {
                resetIoPriority();
            }
        }
    }

    /**
     * Writes zero bytes in 1024-byte chunks, with a shorter last chunk. For size 2500 the writes
     * are 1024, 1024 and 452. FileOutputStream truncates an existing file first.
     */
    private static void createLargeFile(File file, long size) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            long remaining = size;

            while (remaining > 0) {
                int bytesToWrite = (int) Math.min(buffer.length, remaining);
                fos.write(buffer, 0, bytesToWrite);
                remaining -= bytesToWrite;
            }
        }
    }


    private static void copyFile(Path source, Path target) throws IOException {
        // REPLACE_EXISTING lets later rounds overwrite largefile2.data instead of failing with
        // FileAlreadyExistsException.
        Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
    }
}
