/*
 * Installs a JNI method profile file and hands it to native code. installProfile keeps one copy
 * under the app files directory, named by the md5 argument. It copies the file from assets when
 * absent, then loads it natively. loadProfile loads a given path directly. The native library
 * loads when the class first initializes.
 */
package com.bytedance.common.jato.soload;

import android.content.Context;
import android.util.Log;

import com.bytedance.common.jato.NativeLibLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StaticJNIOpt {
    static {
        NativeLibLoader.loadLibrary();
    }

    private native static void nativeInitStaticJNIOpt();

    private native static void nativeLoadMethodProfile(String profilePath);

    public static final String PROFILE_DIR = "jni_method_profile/";

    public static void installProfile(Context context, String assetName, String md5) {
        File profilesDir = new File(context.getFilesDir(), PROFILE_DIR);
        // If a plain file sits where the directory should be, it is deleted and the directory
        // created instead.
        if (!profilesDir.exists()) profilesDir.mkdirs();
        else if (!profilesDir.isDirectory()) {
            profilesDir.delete();
            profilesDir.mkdirs();
        }

        // keep only the profile with the wanted name, delete all others
        File profile = null;
        // Entries with any other name, such as an older profile, are deleted so only the current
        // one stays.
        File[] profiles = profilesDir.listFiles();
        if (null != profiles) {
            for (File file : profiles) {
                if (file.getName().equals(md5)) {
                    profile = file;
                } else {
                    file.delete();
                }
            }
        }

        // An existing file with this name is reused without checking its contents.
        if (null == profile) profile = new File(profilesDir, md5);
        // Copies from assets only when the file is missing. A failed copy deletes the partial file
        // and skips the native load.
        if (!profile.exists()) {
            try (InputStream inputStream = context.getAssets().open(assetName);
                 OutputStream outputStream = new FileOutputStream(profile)) {
                byte[] buffer = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while ((len = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                profile.delete();
                return;
            }
        }

        nativeLoadMethodProfile(profile.getAbsolutePath());
    }

    public static void loadProfile(String profilePath) {
        File profile = new File(profilePath);
        if (profile.exists()) {
            nativeLoadMethodProfile(profile.getAbsolutePath());
        } else {
            Log.e("Jato", "cannot fount static jni profile");
        }
    }

    public static void init() {
        nativeInitStaticJNIOpt();
    }
}
