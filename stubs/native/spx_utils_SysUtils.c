/*
 * Stand-in for the native library behind spx.utils.SysUtils (libspx_utils_SysUtils), for Linux:
 * the operating-system queries, window handles through JAWT, and starting processes.
 * Built by the Maven build with gcc against the JDK's JNI headers.
 */
#include <jni.h>
#include <jawt.h>
#include <jawt_md.h>

#include <dirent.h>
#include <limits.h>
#include <pthread.h>
#include <spawn.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <time.h>
#include <unistd.h>

extern char **environ;

#define ERR_NOT_FOUND 100
#define ERR_START_FAILED 131

JNIEXPORT jboolean JNICALL Java_spx_utils_SysUtils_isWindows(JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_spx_utils_SysUtils_isLinux(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

/* The X11 drawable of a displayable heavyweight component, or 0. */
static jlong windowHandle(JNIEnv *env, jobject component)
{
    JAWT awt;
    jlong handle = 0;
    awt.version = JAWT_VERSION_1_4;
    if (component == NULL || !JAWT_GetAWT(env, &awt))
        return 0;
    JAWT_DrawingSurface *ds = awt.GetDrawingSurface(env, component);
    if (ds == NULL)
        return 0;
    if ((ds->Lock(ds) & JAWT_LOCK_ERROR) == 0) {
        JAWT_DrawingSurfaceInfo *dsi = ds->GetDrawingSurfaceInfo(ds);
        if (dsi != NULL) {
            handle = (jlong) ((JAWT_X11DrawingSurfaceInfo *) dsi->platformInfo)->drawable;
            ds->FreeDrawingSurfaceInfo(dsi);
        }
        ds->Unlock(ds);
    }
    awt.FreeDrawingSurface(ds);
    return handle;
}

JNIEXPORT jlong JNICALL Java_spx_utils_SysUtils_getCanvasWindowHandle(JNIEnv *env, jclass cls, jobject canvas)
{
    return windowHandle(env, canvas);
}

JNIEXPORT jlong JNICALL Java_spx_utils_SysUtils_getJFrameWindowHandle(JNIEnv *env, jclass cls, jobject frame)
{
    return windowHandle(env, frame);
}

/* Flushes the AWT toolkit's queue of X11 requests and waits until the X server has handled them. */
JNIEXPORT jlong JNICALL Java_spx_utils_SysUtils_flushMessageQueue(JNIEnv *env, jclass cls)
{
    jclass toolkit = (*env)->FindClass(env, "java/awt/Toolkit");
    jobject tk = (*env)->CallStaticObjectMethod(env, toolkit,
            (*env)->GetStaticMethodID(env, toolkit, "getDefaultToolkit", "()Ljava/awt/Toolkit;"));
    if (tk != NULL)
        (*env)->CallVoidMethod(env, tk, (*env)->GetMethodID(env, toolkit, "sync", "()V"));
    return 0;
}

/* The first line of /proc/<pid>/<file>, in buf; empty when it cannot be read. */
static void readProc(const char *pid, const char *file, char *buf, size_t len)
{
    char path[64];
    snprintf(path, sizeof(path), "/proc/%s/%s", pid, file);
    FILE *f = fopen(path, "r");
    buf[0] = 0;
    if (f != NULL) {
        if (fgets(buf, (int) len, f) == NULL)
            buf[0] = 0;
        fclose(f);
    }
    buf[strcspn(buf, "\n")] = 0;
}

/*
 * True when a process named name runs on this machine (a zombie, which has ended, does not count):
 * by its command name (the kernel keeps 15 characters of it) or by its first argument, which a
 * process just started already shows while its command name may not be set yet.
 */
static int isRunning(const char *name)
{
    char comm[64], arg0[PATH_MAX];
    int found = 0;
    DIR *proc = opendir("/proc");
    struct dirent *e;
    if (proc == NULL)
        return 0;
    while (!found && (e = readdir(proc)) != NULL) {
        if (e->d_name[0] < '0' || e->d_name[0] > '9')
            continue;
        readProc(e->d_name, "stat", arg0, sizeof(arg0));
        if (strrchr(arg0, ')') == NULL || strncmp(strrchr(arg0, ')'), ") Z", 3) == 0)
            continue;
        readProc(e->d_name, "comm", comm, sizeof(comm));
        readProc(e->d_name, "cmdline", arg0, sizeof(arg0));
        const char *base = strrchr(arg0, '/') != NULL ? strrchr(arg0, '/') + 1 : arg0;
        found = strncmp(comm, name, 15) == 0 || strcmp(base, name) == 0;
    }
    closedir(proc);
    return found;
}

/* Finds an executable file for name in the directories of searchPath; 0 when there is none. */
static int findExecutable(const char *name, const char *searchPath, char *out, size_t outLen)
{
    if (strchr(name, '/') != NULL) {
        snprintf(out, outLen, "%s", name);
        return access(out, X_OK) == 0;
    }
    char *dirs = strdup(searchPath != NULL ? searchPath : "/usr/bin:/bin"), *rest;
    int found = 0;
    for (char *dir = strtok_r(dirs, ":", &rest); !found && dir != NULL; dir = strtok_r(NULL, ":", &rest)) {
        snprintf(out, outLen, "%s/%s", dir, name);
        found = access(out, X_OK) == 0;
    }
    free(dirs);
    return found;
}

static jobject makeReturn(JNIEnv *env, int error, int started)
{
    jclass cls = (*env)->FindClass(env, "spx/utils/SysUtils$StartProcReturn");
    jobject ret = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetIntField(env, ret, (*env)->GetFieldID(env, cls, "Error", "I"), error);
    (*env)->SetBooleanField(env, ret, (*env)->GetFieldID(env, cls, "ProcStarted", "Z"), started ? JNI_TRUE : JNI_FALSE);
    return ret;
}

/* Waits for the end of a process this library started, so that it leaves no zombie behind. */
static void *reap(void *pid)
{
    waitpid((pid_t) (intptr_t) pid, NULL, 0);
    return NULL;
}

/*
 * Starts procName unless a process of that name already runs. searchPath (null: the PATH
 * environment variable) is where it is looked for; argv's null entries are skipped. Waits up to
 * waitMSecs for the new process to be seen running.
 */
static jobject queryStart(JNIEnv *env, jstring procName, jstring searchPath, jobjectArray argv, jint waitMSecs)
{
    if (procName == NULL)
        return makeReturn(env, ERR_NOT_FOUND, 0);
    const char *name = (*env)->GetStringUTFChars(env, procName, NULL);
    const char *base = strrchr(name, '/') != NULL ? strrchr(name, '/') + 1 : name;
    const char *dirs = searchPath != NULL ? (*env)->GetStringUTFChars(env, searchPath, NULL) : getenv("PATH");
    char exe[PATH_MAX];
    int error = 0, started = 0;

    if (isRunning(base)) {
        error = 0;
    } else if (!findExecutable(name, dirs, exe, sizeof(exe))) {
        error = ERR_NOT_FOUND;
    } else {
        jsize n = argv != NULL ? (*env)->GetArrayLength(env, argv) : 0;
        char **args = calloc(n + 2, sizeof(char *));
        jstring *held = calloc(n + 1, sizeof(jstring));
        int argc = 0;
        args[argc++] = (char *) base;
        for (jsize i = 0; i < n; i++) {
            held[i] = (jstring) (*env)->GetObjectArrayElement(env, argv, i);
            if (held[i] != NULL)
                args[argc++] = (char *) (*env)->GetStringUTFChars(env, held[i], NULL);
        }
        pid_t pid;
        if (posix_spawn(&pid, exe, NULL, NULL, args, environ) != 0) {
            error = ERR_START_FAILED;
        } else {
            pthread_t reaper;
            started = 1;
            for (int waited = 0; waited < waitMSecs && !isRunning(base); waited += 10) {
                struct timespec ts = {0, 10 * 1000000L};
                nanosleep(&ts, NULL);
            }
            if (pthread_create(&reaper, NULL, reap, (void *) (intptr_t) pid) == 0)
                pthread_detach(reaper);
        }
        for (jsize i = 0, a = 1; i < n; i++) {
            if (held[i] != NULL)
                (*env)->ReleaseStringUTFChars(env, held[i], args[a++]);
        }
        free(held);
        free(args);
    }
    if (searchPath != NULL)
        (*env)->ReleaseStringUTFChars(env, searchPath, dirs);
    (*env)->ReleaseStringUTFChars(env, procName, name);
    return makeReturn(env, error, started);
}

JNIEXPORT jobject JNICALL Java_spx_utils_SysUtils_queryStartRDCNative(JNIEnv *env, jclass cls, jstring filename, jobjectArray argv, jint waitMSecs)
{
    return queryStart(env, filename, NULL, argv, waitMSecs);
}

JNIEXPORT jobject JNICALL Java_spx_utils_SysUtils_queryStartProcNative(JNIEnv *env, jclass cls, jstring procName, jstring envVarDir, jobjectArray procArgv, jint waitMSecs)
{
    return queryStart(env, procName, envVarDir, procArgv, waitMSecs);
}
