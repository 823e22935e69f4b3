/*
 * Stand-in for libtgrpdownloader, the resource-pack download engine of the product.
 * The engine's logic is Java here (DownloaderImpl, TGRPDownloaderImpl); this library only
 * forwards the natives that TGRPServiceImpl and OKHttpDownloadConnection declare to static
 * methods of those classes.
 */
#include <jni.h>

#define ENGINE "com/bytedance/hades/downloader/impl/DownloaderImpl"
#define TGRP "com/bytedance/hades/tgrp/impl/TGRPDownloaderImpl"
#define CONN(name) Java_com_bytedance_hades_downloader_impl_okhttp_OKHttpDownloadConnection_##name

static jclass find(JNIEnv *env, const char *cls, const char *name, const char *sig, jmethodID *method) {
    jclass c = (*env)->FindClass(env, cls);
    *method = c == NULL ? NULL : (*env)->GetStaticMethodID(env, c, name, sig);
    return *method == NULL ? NULL : c;
}

JNIEXPORT void JNICALL
Java_com_bytedance_hades_tgrp_impl_TGRPServiceImpl_nativeInitTGRPService(JNIEnv *env, jobject thiz) {
    jmethodID m;
    jclass c = find(env, TGRP, "initService", "(Ljava/lang/Object;)V", &m);
    if (c != NULL) (*env)->CallStaticVoidMethod(env, c, m, thiz);
}

JNIEXPORT void JNICALL
Java_com_bytedance_hades_tgrp_impl_TGRPServiceImpl_nativeSetLogLevel(JNIEnv *env, jobject thiz, jint level) {
    jmethodID m;
    jclass c = find(env, TGRP, "setLogLevel", "(I)V", &m);
    if (c != NULL) (*env)->CallStaticVoidMethod(env, c, m, level);
}

JNIEXPORT jlong JNICALL
CONN(createBuffer)(JNIEnv *env, jclass cls, jobject buffer, jbyteArray data, jint length) {
    jmethodID m;
    jclass c = find(env, ENGINE, "createBuffer", "(Ljava/lang/Object;[BI)J", &m);
    return c == NULL ? 0 : (*env)->CallStaticLongMethod(env, c, m, buffer, data, length);
}

JNIEXPORT jobject JNICALL
CONN(obtainBuffer)(JNIEnv *env, jobject thiz, jlong connectionId) {
    jmethodID m;
    jclass c = find(env, ENGINE, "obtainBuffer", "(J)Ljava/lang/Object;", &m);
    return c == NULL ? NULL : (*env)->CallStaticObjectMethod(env, c, m, connectionId);
}

JNIEXPORT void JNICALL
CONN(recycleBuffer)(JNIEnv *env, jobject thiz, jlong connectionId, jlong address) {
    jmethodID m;
    jclass c = find(env, ENGINE, "recycleBuffer", "(JJ)V", &m);
    if (c != NULL) (*env)->CallStaticVoidMethod(env, c, m, connectionId, address);
}

JNIEXPORT void JNICALL
CONN(onFailed)(JNIEnv *env, jobject thiz, jlong connectionId, jint code, jstring message) {
    jmethodID m;
    jclass c = find(env, ENGINE, "onFailed", "(JILjava/lang/String;)V", &m);
    if (c != NULL) (*env)->CallStaticVoidMethod(env, c, m, connectionId, code, message);
}

JNIEXPORT void JNICALL
CONN(onSucceeded)(JNIEnv *env, jobject thiz, jlong connectionId) {
    jmethodID m;
    jclass c = find(env, ENGINE, "onSucceeded", "(J)V", &m);
    if (c != NULL) (*env)->CallStaticVoidMethod(env, c, m, connectionId);
}

JNIEXPORT jobject JNICALL
CONN(onRead)(JNIEnv *env, jobject thiz, jlong connectionId, jlong address, jint size) {
    jmethodID m;
    jclass c = find(env, ENGINE, "onRead", "(JJI)Ljava/lang/Object;", &m);
    return c == NULL ? NULL : (*env)->CallStaticObjectMethod(env, c, m, connectionId, address, size);
}
