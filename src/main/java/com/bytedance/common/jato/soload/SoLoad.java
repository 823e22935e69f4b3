/*
 * Wraps native library loading helpers that only run on API 26 through 30. init must succeed once
 * before start, stop or dlopenLibrary do anything. Each of those checks isSupported first and
 * otherwise does nothing or returns 0. A listener, if set, receives init failure codes.
 */
package com.bytedance.common.jato.soload;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bytedance.common.jato.DebugListener;
import com.bytedance.common.jato.NativeLibLoader;

import java.io.File;

public class SoLoad {
    private static String TAG ="SoLoad";
    /**
     * Both flags are written only in init. A nonzero native result sets both, so later calls are
     * refused. A thrown error sets neither, so a later init tries again.
     */
    private static volatile boolean initialized = false;
    private static volatile boolean failed = false;
    private static DebugListener listener;

    private static boolean isSupported(){
        if(!initialized || failed){
            return false;
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            android.util.Log.d(TAG,"features.So load support greater than android o(26)");
            return false;
        }
        if (android.os.Build.VERSION.SDK_INT > 30) {
            android.util.Log.d(TAG,"features.So load support greater than android R(30)");
            return false;
        }
        return true;
    }

    public static synchronized void init(){
        if(initialized || failed){
            return;
        }
        if(!NativeLibLoader.loadLibrary()){
            return;
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            android.util.Log.d(TAG,"features.So load support greater than android o(26)");
            return;
        }
        if (android.os.Build.VERSION.SDK_INT > 30) {
            android.util.Log.d(TAG,"features.So load support greater than android R(30)");
            return;
        }
        try {
            int ret = initSoLoadInternal(Build.VERSION.SDK_INT);
            if(ret != 0){
                if(listener != null){
                    listener.onDebugInfo("init soload failed:"+ret);
                }
                failed = true;
            }
            initialized = true;
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    public static void start(){
        if(isSupported()){
            soLoadOptStartInternal();
        }
    }

    public static void stop(){
        if(isSupported()){
            soLoadOptStopInternal();
        }
    }

    public static long dlopenLibrary(Context context,String libname){
        if(isSupported()){
            String codepath = context.getPackageCodePath();
            // "base.apk" has 8 characters, so /data/app/x/base.apk gives the prefix /data/app/x/
            // and, for libname foo, the first candidate /data/app/x/lib/arm64/libfoo.so.
            int length = (codepath.length()-8);
            if(codepath.indexOf("base.apk") > 0){
                String path = codepath.substring(0,length);
                String sopath = path+"lib/arm64/lib"+libname+".so";
                boolean ufo = false;
                android.util.Log.d("SoLoad","sopath:"+sopath);
                android.util.Log.d("SoLoad","CPU ABI:"+Build.CPU_ABI);
                // An extracted arm64 file is used first; if only a lib/arm folder exists instead,
                // the call is refused with 0.
                if((new File(sopath)).exists()){
                    ufo = false;
                }else if((new File(path+"lib/arm")).exists()){
                    android.util.Log.d("SoLoad","32 bits not support");
                    return 0;
                }else if("arm64-v8a".equals(Build.CPU_ABI)){
                    // load the library directly from inside the apk
                    ufo = true;
                    // With nothing extracted on an arm64-v8a device, the path points inside the
                    // apk after a !/ separator, for example
                    // /data/app/x/base.apk!/lib/arm64-v8a/libfoo.so, and ufo tells native code so.
                    sopath = codepath+"!/lib/arm64-v8a/lib"+libname+".so";
                    android.util.Log.d("SoLoad","sopath:"+sopath);
                }else{
                    //32 bits not support
                    android.util.Log.d("SoLoad","32 bits not support");
                    return 0;
                }
                // Returns the native result; 0 is also what every refusal path here returns.
                return dlopenInternal(sopath,ufo);
            }
        }
        return 0;
    }

    public static void setListener(DebugListener listener) {
        SoLoad.listener = listener;
    }

    private native static int initSoLoadInternal(int sdkVersion);

    private native static void soLoadOptStartInternal();

    private native static void soLoadOptStopInternal();

    private native static long dlopenInternal(String apk, boolean ufo);
}
