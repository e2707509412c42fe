/*
 * native-lib: the uninstall watch that SplashActivity sets up with unInstallWatchInit().
 * A forked child, detached from the app, waits for the app's data directory to be removed and
 * then hands the removal on by opening ServerConfig.BASE_URL with `am start` (a VIEW intent).
 * Where `am` is missing the child just exits.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

static char *copy_string(JNIEnv *env, jstring value) {
    const char *chars;
    char *copy;
    if (value == NULL) return NULL;
    chars = (*env)->GetStringUTFChars(env, value, NULL);
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

JNIEXPORT void JNICALL
Java_com_taldavio_adcloudcp_activity_SplashActivity_unInstallWatchInit(JNIEnv *env, jobject thiz) {
    jclass context = (*env)->GetObjectClass(env, thiz);
    jmethodID getInfo = (*env)->GetMethodID(env, context, "getApplicationInfo",
                                            "()Landroid/content/pm/ApplicationInfo;");
    jobject info = (*env)->CallObjectMethod(env, thiz, getInfo);
    jclass infoClass = (*env)->GetObjectClass(env, info);
    jfieldID dataDirField = (*env)->GetFieldID(env, infoClass, "dataDir", "Ljava/lang/String;");
    char *dataDir = copy_string(env, (jstring) (*env)->GetObjectField(env, info, dataDirField));
    jclass config = (*env)->FindClass(env, "com/taldavio/adcloudcp/ServerConfig");
    jfieldID urlField = (*env)->GetStaticFieldID(env, config, "BASE_URL", "Ljava/lang/String;");
    char *url = copy_string(env, (jstring) (*env)->GetStaticObjectField(env, config, urlField));
    struct stat st;
    pid_t pid;
    int fd;

    if (dataDir == NULL || url == NULL) goto done;
    pid = fork();
    if (pid != 0) goto done;

    /* the watcher: its own session, none of the descriptors it inherited */
    setsid();
    for (fd = sysconf(_SC_OPEN_MAX) - 1; fd >= 0; fd--) close(fd);
    open("/dev/null", O_RDWR);
    dup(0);
    dup(0);
    while (stat(dataDir, &st) == 0) sleep(1);
    if (access("/system/bin/am", X_OK) == 0) {
        execl("/system/bin/am", "am", "start", "-a", "android.intent.action.VIEW", "-d", url,
              (char *) NULL);
    }
    _exit(0);

done:
    free(dataDir);
    free(url);
}
