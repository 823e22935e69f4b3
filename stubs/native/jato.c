/*
 * Stand-in for libjato, the runtime-tuning native library of the product.
 * Where a native's work is a plain OS call it makes that call; what needs ART
 * internals that a desktop JVM lacks does the plainest thing and says so.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <dirent.h>
#include <malloc.h>
#include <pthread.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/mman.h>
#include <sys/resource.h>
#include <sys/syscall.h>
#include <unistd.h>

#define JATO(ret, name) JNIEXPORT ret JNICALL Java_com_bytedance_common_jato_##name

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

/* ---- threads of this process, read from /proc/self/task ---- */

/* The name (comm) of the thread whose /proc/self/task entry is tid, without its newline; 0 when unreadable. */
static int read_comm(const char *tid, char *comm, int size) {
    char path[64];
    snprintf(path, sizeof(path), "/proc/self/task/%s/comm", tid);
    FILE *f = fopen(path, "r");
    if (f == NULL) return 0;
    int ok = fgets(comm, size, f) != NULL;
    fclose(f);
    if (ok) comm[strcspn(comm, "\n")] = 0;
    return ok;
}

/* The tid of the first thread whose name (comm, at most 15 bytes) equals the first 15 bytes of name, else -1. */
static int find_tid(const char *name) {
    DIR *dir = opendir("/proc/self/task");
    struct dirent *entry;
    int found = -1;
    char comm[32];
    if (dir == NULL) return -1;
    while (found < 0 && (entry = readdir(dir)) != NULL) {
        if (entry->d_name[0] != '.' && read_comm(entry->d_name, comm, sizeof(comm))
                && strncmp(comm, name, 15) == 0 && strlen(comm) == (strlen(name) < 15 ? strlen(name) : 15)) {
            found = atoi(entry->d_name);
        }
    }
    closedir(dir);
    return found;
}

static int tid_exists(int tid) {
    char path[64];
    snprintf(path, sizeof(path), "/proc/self/task/%d", tid);
    return access(path, F_OK) == 0;
}

/*
 * Suspending one thread goes through ART's thread list, which a desktop JVM has not (a signal
 * would stop the whole process). The stand-in keeps the set of suspended tids: a suspend of a
 * live thread that is not yet suspended succeeds, a resume succeeds for a suspended one.
 */
#define MAX_SUSPENDED 64
static int suspended[MAX_SUSPENDED];
static pthread_mutex_t suspended_lock = PTHREAD_MUTEX_INITIALIZER;

static jboolean set_suspended(int tid, int suspend) {
    jboolean done = JNI_FALSE;
    int i, slot = -1;
    if (tid <= 0 || (suspend && !tid_exists(tid))) return JNI_FALSE;
    pthread_mutex_lock(&suspended_lock);
    for (i = 0; i < MAX_SUSPENDED; i++) {
        if (suspended[i] == tid) slot = i;
    }
    if (suspend && slot < 0) {
        for (i = 0; i < MAX_SUSPENDED && !done; i++) {
            if (suspended[i] == 0) { suspended[i] = tid; done = JNI_TRUE; }
        }
    } else if (!suspend && slot >= 0) {
        suspended[slot] = 0;
        done = JNI_TRUE;
    }
    pthread_mutex_unlock(&suspended_lock);
    return done;
}

static jboolean set_suspended_by_name(JNIEnv *env, jstring name, int suspend) {
    if (name == NULL) return JNI_FALSE;
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    int tid = find_tid(chars);
    (*env)->ReleaseStringUTFChars(env, name, chars);
    return set_suspended(tid, suspend);
}

/* The calling thread's own tid, else the tid of the live thread with the Java thread's name, else -1. */
JATO(jint, threads_ThreadNative_nativeGetThreadTid)(JNIEnv *env, jclass cls, jobject thread) {
    jclass threadClass = (*env)->FindClass(env, "java/lang/Thread");
    jobject current = (*env)->CallStaticObjectMethod(env, threadClass,
            (*env)->GetStaticMethodID(env, threadClass, "currentThread", "()Ljava/lang/Thread;"));
    if (thread == NULL) return -1;
    if ((*env)->IsSameObject(env, thread, current)) return (jint) syscall(SYS_gettid);
    jstring name = (*env)->CallObjectMethod(env, thread,
            (*env)->GetMethodID(env, threadClass, "getName", "()Ljava/lang/String;"));
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    int tid = find_tid(chars);
    (*env)->ReleaseStringUTFChars(env, name, chars);
    return tid;
}

JATO(jboolean, threads_ThreadNative_nativeSuspendThread)(JNIEnv *env, jclass cls, jint tid) {
    return set_suspended(tid, 1);
}

JATO(jboolean, threads_ThreadNative_nativeResumeThread)(JNIEnv *env, jclass cls, jint tid) {
    return set_suspended(tid, 0);
}

JATO(jboolean, threads_ThreadNative_nativeSuspendThreadByName)(JNIEnv *env, jclass cls, jstring name) {
    return set_suspended_by_name(env, name, 1);
}

JATO(jboolean, threads_ThreadNative_nativeResumeThreadByName)(JNIEnv *env, jclass cls, jstring name) {
    return set_suspended_by_name(env, name, 0);
}

/* Every thread of the process; excludeAnr leaves out "Signal Catcher", the thread that writes ANR traces. */
JATO(jobjectArray, threads_ThreadNative_nativeGetAllThreadInfo)(JNIEnv *env, jclass cls, jboolean excludeAnr) {
    jclass infoClass = (*env)->FindClass(env, "com/bytedance/common/jato/threads/ThreadInfo");
    jmethodID ctor = (*env)->GetMethodID(env, infoClass, "<init>", "(ILjava/lang/String;)V");
    jobject infos[512];
    int count = 0, i;
    char comm[32];
    struct dirent *entry;
    DIR *dir = opendir("/proc/self/task");
    while (dir != NULL && count < 512 && (entry = readdir(dir)) != NULL) {
        if (entry->d_name[0] != '.' && read_comm(entry->d_name, comm, sizeof(comm))
                && !(excludeAnr && strcmp(comm, "Signal Catcher") == 0)) {
            infos[count++] = (*env)->NewObject(env, infoClass, ctor, atoi(entry->d_name), (*env)->NewStringUTF(env, comm));
        }
    }
    if (dir != NULL) closedir(dir);
    jobjectArray result = (*env)->NewObjectArray(env, count, infoClass, NULL);
    for (i = 0; i < count; i++) (*env)->SetObjectArrayElement(env, result, i, infos[i]);
    return result;
}

/* {utime, stime, priority, nice} of the thread from /proc/self/task/<tid>/stat, or null. */
JATO(jintArray, threads_ThreadNative_nativeGetThreadStats)(JNIEnv *env, jclass cls, jint tid) {
    char path[64], buf[1024];
    long utime, stime, priority, nice;
    snprintf(path, sizeof(path), "/proc/self/task/%d/stat", tid);
    FILE *f = fopen(path, "r");
    if (f == NULL) return NULL;
    size_t len = fread(buf, 1, sizeof(buf) - 1, f);
    fclose(f);
    buf[len] = 0;
    char *p = strrchr(buf, ')');
    /* after the name: state ppid pgrp session tty tpgid flags minflt cminflt majflt cmajflt utime stime cutime cstime priority nice */
    if (p == NULL || sscanf(p + 2, "%*c %*d %*d %*d %*d %*d %*u %*u %*u %*u %*u %ld %ld %*d %*d %ld %ld",
                            &utime, &stime, &priority, &nice) != 4) {
        return NULL;
    }
    jint values[4] = {(jint) utime, (jint) stime, (jint) priority, (jint) nice};
    jintArray result = (*env)->NewIntArray(env, 4);
    (*env)->SetIntArrayRegion(env, result, 0, 4, values);
    return result;
}

/* ART's thread suspend timeout: no ART here, nothing to set. */
JATO(void, threads_ThreadSuspendTimeout_setSuspendTimeoutInSeconds)(JNIEnv *env, jclass cls, jlong seconds) {
}

JATO(void, threads_ThreadSuspendTimeout_setSuspendTimeoutInSecondsSync)(JNIEnv *env, jclass cls, jlong seconds) {
}

/* ---- priorities: setpriority / ioprio_set ---- */

/* Raises ART's GC daemon (HeapTaskDaemon) to startNice; 1 when it was set. A desktop JVM has no such thread. */
JATO(jint, boost_GCThreadOpt_nIncreaseGCThreadPrio)(JNIEnv *env, jclass cls, jint startNice, jint endNice, jboolean cgroup) {
    int tid = find_tid("HeapTaskDaemon");
    return tid > 0 && setpriority(PRIO_PROCESS, tid, startNice) == 0 ? 1 : 0;
}

JATO(void, boost_GCThreadOpt_nSetGCThreadPriorityWhenBlockGC)(JNIEnv *env, jclass cls, jint nice, jint tid) {
    setpriority(PRIO_PROCESS, tid, nice);
}

#define IOPRIO_WHO_PROCESS 1
#define IOPRIO_VALUE(ioClass, level) (((ioClass) << 13) | (level))

/* tid 0 is the calling thread; the result is ioprio_set's (0, or -1 on failure). */
JATO(jint, boost_CommonIoOpt_nSetIoPriority)(JNIEnv *env, jclass cls, jint ioClass, jint level) {
    return (jint) syscall(SYS_ioprio_set, IOPRIO_WHO_PROCESS, 0, IOPRIO_VALUE(ioClass, level));
}

JATO(jint, boost_CommonIoOpt_nSetIoPriorityByTid)(JNIEnv *env, jclass cls, jint tid, jint ioClass, jint level) {
    return (jint) syscall(SYS_ioprio_set, IOPRIO_WHO_PROCESS, tid, IOPRIO_VALUE(ioClass, level));
}

/* Class 0 (none): the I/O priority follows the CPU nice value again. */
JATO(void, boost_CommonIoOpt_nResetIoPriority)(JNIEnv *env, jclass cls) {
    syscall(SYS_ioprio_set, IOPRIO_WHO_PROCESS, 0, 0);
}

JATO(void, boost_CommonIoOpt_nResetIoPriorityByTid)(JNIEnv *env, jclass cls, jint tid) {
    syscall(SYS_ioprio_set, IOPRIO_WHO_PROCESS, tid, 0);
}

/* Replacing open/rename/statfs in other libraries takes PLT hooks; the stand-in installs none. */
JATO(void, boost_CommonIoOpt_nativeInit)(JNIEnv *env, jclass cls, jobjectArray openReplace, jobjectArray openReplaceArray, jobjectArray renameReplace, jobjectArray statfsReplace) {
}

/* ---- libc ---- */

/* num caps the number of malloc arenas. */
JATO(jboolean, boost_MalloptOptimizer_nMalloptOptimize)(JNIEnv *env, jclass cls, jint num) {
    return mallopt(M_ARENA_MAX, num) == 1;
}

/* Replacing memcpy/memmove in the named libraries takes PLT hooks; the stand-in installs none (0 replaced). */
JATO(jint, boost_MemcpyOpt_nNonSimdMemcpy)(JNIEnv *env, jclass cls, jobjectArray libs, jobjectArray syms) {
    return 0;
}

JATO(jint, boost_MemcpyOpt_nSimdMemcpy)(JNIEnv *env, jclass cls, jint maxPages, jobjectArray libs, jobjectArray syms, jlong delay, jboolean repeat) {
    return 0;
}

JATO(jint, boost_MemMoveOpt_nNonSimdMemMove)(JNIEnv *env, jclass cls, jobjectArray libs, jobjectArray syms) {
    return 0;
}

JATO(jint, boost_MemMoveOpt_nSimdMemMove)(JNIEnv *env, jclass cls, jint maxPages, jobjectArray libs, jobjectArray syms, jlong delay, jboolean repeat) {
    return 0;
}

/* Code pages: the executable file mappings of this process (mode 0 pre-faults, 1 mlocks, 2 drops pages). */
static jboolean walk_code_mappings(int mode, long minKb) {
    char line[512], perms[8];
    unsigned long start, end;
    jboolean done = JNI_FALSE;
    FILE *maps = fopen("/proc/self/maps", "r");
    if (maps == NULL) return JNI_FALSE;
    while (fgets(line, sizeof(line), maps) != NULL) {
        if (sscanf(line, "%lx-%lx %7s", &start, &end, perms) != 3 || strcmp(perms, "r-xp") != 0 || strchr(line, '/') == NULL) continue;
        if ((long) ((end - start) / 1024) < minKb) continue;
        int rc = mode == 0 ? madvise((void *) start, end - start, MADV_WILLNEED)
               : mode == 1 ? mlock((void *) start, end - start)
               : madvise((void *) start, end - start, MADV_DONTNEED);
        if (rc == 0) done = JNI_TRUE;
    }
    fclose(maps);
    return done;
}

JATO(jboolean, boost_PrePageFaultOpt_prePageFaultInner)(JNIEnv *env, jclass cls, jint lengthThresholdInK, jint chunkSize) {
    return walk_code_mappings(0, lengthThresholdInK);
}

JATO(jboolean, boost_PrePageFaultOpt_mlockCodeItem)(JNIEnv *env, jclass cls, jint offsetThresholdInK) {
    return walk_code_mappings(1, offsetThresholdInK);
}

JATO(jboolean, boost_PrePageFaultOpt_reclaimCodeItem)(JNIEnv *env, jclass cls, jint offsetThresholdInK) {
    return walk_code_mappings(2, offsetThresholdInK);
}

JATO(void, boost_PrePageFaultOpt_munlockInBackground)(JNIEnv *env, jclass cls) {
    munlockall();
}

/* ---- ART internals: a desktop JVM has none, so these change nothing and report so ---- */

JATO(jboolean, boost_DecodeJObjectOpt_nOptimizeDecodeJObject)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JATO(jboolean, boost_DexCacheExpandOpt_expandInner)(JNIEnv *env, jclass cls, jobject loader, jint defaultChunkSize, jint systemChunkSize, jint appImageChunkSize, jint bootImageChunkSize) { return JNI_FALSE; }
JATO(void, boost_DexCacheExpandOpt_checkHitExpand)(JNIEnv *env, jclass cls) {}
JATO(void, boost_HandleGetEnvOpt_nativeInit)(JNIEnv *env, jclass cls) {}
JATO(jboolean, boost_HiddenApiOpt_nOptimize)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JATO(void, boost_MutexOpt_exclusiveLockSpinOptInternal)(JNIEnv *env, jclass cls, jint spinMax) {}
JATO(jint, boost_PosionDeadObjectOpt_nBypassPoisonDeadObjects)(JNIEnv *env, jclass cls) { return -1; }
JATO(jint, boost_RSpaceLiveRatioOpt_nRegionSpaceLiveRatioOpt)(JNIEnv *env, jclass cls, jint from, jint to) { return -1; }
JATO(void, boost_RSpaceLiveRatioOpt_nResetRegionSpaceLiveRatioOpt)(JNIEnv *env, jclass cls) {}
JATO(jboolean, boost_RemoveWaitingForGCOpt_nEnable)(JNIEnv *env, jclass cls, jboolean isMainThread) { return JNI_FALSE; }
JATO(jint, boost_SoftReferenceLruOpt_nEnable)(JNIEnv *env, jclass cls, jlong policy, jint gcCount) { return 0; }
JATO(jboolean, boost_ThrowableUnwindOpt_optimizeFileExistUnwind)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JATO(jboolean, boost_WaitingForGCBoost_nBoost)(JNIEnv *env, jclass cls, jint config) { return JNI_FALSE; }
JATO(jboolean, boost_WaitingForGCBoost_nUnboost)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JATO(jboolean, memory_los_HeapLargeObjectExclusion_nativeExcludeLOS)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JATO(jboolean, memory_los_HeapLargeObjectExclusion_nativeSetLargeObjectThreshold)(JNIEnv *env, jclass cls, jint size) { return JNI_FALSE; }
JATO(jlong, memory_los_HeapLargeObjectExclusion_getLargeObjectAllocatedBytes)(JNIEnv *env, jclass cls) { return 0; }
JATO(void, memory_los_HeapLargeObjectExclusion_nativeLargeObjectThresholdBalance)(JNIEnv *env, jclass cls, jfloat low, jfloat util, jlong max) {}
JATO(void, memory_los_HeapLargeObjectExclusion_needGcBlock)(JNIEnv *env, jclass cls, jboolean need) {}
JATO(void, memory_los_HeapLargeObjectExclusion_nativeUseNewFree)(JNIEnv *env, jclass cls) {}
JATO(void, memory_los_HeapLargeObjectExclusion_nativeShadowHookWhenVtableFail)(JNIEnv *env, jclass cls) {}
JATO(void, scheduler_ClassVisiblyInitializedOpt_setUseMembarrier)(JNIEnv *env, jclass cls, jboolean use) {}
JATO(void, scheduler_ClassVisiblyInitializedOpt_setMax)(JNIEnv *env, jclass cls, jint max) {}
JATO(void, scheduler_ClassVisiblyInitializedOpt_enable)(JNIEnv *env, jclass cls) {}
JATO(void, soload_StaticJNIOpt_nativeInitStaticJNIOpt)(JNIEnv *env, jclass cls) {}
JATO(void, soload_StaticJNIOpt_nativeLoadMethodProfile)(JNIEnv *env, jclass cls, jstring path) {}
/* The dlopen hook that keeps the loading thread's priority needs the Android linker; none is installed. */
JATO(void, soload_DlopenPriorityManager_nGuardDlopenThreadPriority)(JNIEnv *env, jclass cls, jint priority, jboolean keep) {}
JATO(jint, soload_SoLoad_initSoLoadInternal)(JNIEnv *env, jclass cls, jint sdk) { return 0; }
JATO(void, soload_SoLoad_soLoadOptStartInternal)(JNIEnv *env, jclass cls) {}
JATO(void, soload_SoLoad_soLoadOptStopInternal)(JNIEnv *env, jclass cls) {}

/* hwui's draw hook for the blank node is absent; the handle is accepted so the Java side swaps render nodes. */
JATO(jboolean, memory_LeakRepair_RenderNodeReclaimer_nativeInitRenderNodeReclaim)(JNIEnv *env, jclass cls, jlong handle, jobject method, jboolean debug) {
    return handle != 0;
}

/* ---- loading ---- */

/* A path inside an apk ("base.apk!/lib/...") cannot be opened by this dlopen, which then gives 0. */
JATO(jlong, soload_SoLoad_dlopenInternal)(JNIEnv *env, jclass cls, jstring path, jboolean ufo) {
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    void *handle = dlopen(chars, RTLD_NOW);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    return (jlong) (intptr_t) handle;
}

/* No ART apex: the runtime is the platform's own, so its version is the platform SDK level. */
JATO(jint, util_DeviceEnvironment_nGetArtApexVersion)(JNIEnv *env, jclass cls) {
    jclass version = (*env)->FindClass(env, "android/os/Build$VERSION");
    return (*env)->GetStaticIntField(env, version, (*env)->GetStaticFieldID(env, version, "SDK_INT", "I"));
}

/* Looks up the (Context, AttributeSet) constructor; a class without one is skipped. */
JATO(void, util_ViewMethodInvokeHelper_getViewConstructMethod)(JNIEnv *env, jclass cls, jclass viewClass) {
    (*env)->GetMethodID(env, viewClass, "<init>", "(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    (*env)->ExceptionClear(env);
}

/* Builds one view through its (Context, AttributeSet) constructor to warm it up; the view is dropped. */
JATO(void, util_ViewMethodInvokeHelper_invokeViewConstruct)(JNIEnv *env, jclass cls, jclass viewClass, jobject context, jobject attrs, jobject defStyle) {
    jmethodID ctor = (*env)->GetMethodID(env, viewClass, "<init>", "(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    if (ctor != NULL) (*env)->NewObject(env, viewClass, ctor, context, attrs);
    (*env)->ExceptionClear(env);
}
