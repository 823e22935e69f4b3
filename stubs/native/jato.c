/*
 * Stand-in for libjato, the runtime-tuning native library of the product.
 * Where a native's work is a plain OS call it makes that call; what needs ART
 * internals that a desktop JVM lacks does the plainest thing and says so.
 */
#include <jni.h>
#include <dlfcn.h>

/* NativeSymbolQueryTool: 0 = not found, 1 = found, 2 = the library could not be opened */
JNIEXPORT jint JNICALL
Java_com_bytedance_common_jato_util_NativeSymbolQueryTool_nativeDlsymResult(JNIEnv *env, jclass cls,
                                                                            jstring libName, jstring symbolName) {
    const char *lib = (*env)->GetStringUTFChars(env, libName, NULL);
    const char *sym = (*env)->GetStringUTFChars(env, symbolName, NULL);
    jint result = 2;
    void *handle = dlopen(lib, RTLD_LAZY);
    if (handle != NULL) {
        result = dlsym(handle, sym) != NULL ? 1 : 0;
        dlclose(handle);
    }
    (*env)->ReleaseStringUTFChars(env, symbolName, sym);
    (*env)->ReleaseStringUTFChars(env, libName, lib);
    return result;
}
