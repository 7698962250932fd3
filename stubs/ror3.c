/*
 * Stand-in for the native game engine libror3, which is not rebuilt here. It implements the native
 * methods that com.lanmenix.ror3.GLActivity declares: each writes one line through android.util.Log
 * with the tag "ror3", naming the call and its arguments. It draws nothing and keeps no game state;
 * nativeValidateResource accepts an existing, non-empty regular file.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

static void engine_log(JNIEnv *env, const char *format, ...)
{
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "ror3"), (*env)->NewStringUTF(env, line));
}

/* Appends "[a, b, ...]" of the first count values to line. */
static void append_ints(JNIEnv *env, char *line, size_t size, jintArray array, jint count)
{
    jint *values = (*env)->GetIntArrayElements(env, array, NULL);
    strncat(line, "[", size - strlen(line) - 1);
    for (jint i = 0; i < count; i++)
    {
        char value[16];
        snprintf(value, sizeof value, i ? ", %d" : "%d", values[i]);
        strncat(line, value, size - strlen(line) - 1);
    }
    strncat(line, "]", size - strlen(line) - 1);
    (*env)->ReleaseIntArrayElements(env, array, values, JNI_ABORT);
}

/* Logs "name(first, second)" for a call with two string arguments. */
static void log_strings(JNIEnv *env, const char *name, jstring first, jstring second)
{
    const char *a = (*env)->GetStringUTFChars(env, first, NULL);
    const char *b = (*env)->GetStringUTFChars(env, second, NULL);
    engine_log(env, "%s(%s, %s)", name, a, b);
    (*env)->ReleaseStringUTFChars(env, first, a);
    (*env)->ReleaseStringUTFChars(env, second, b);
}

#define ENGINE(name) JNIEXPORT void JNICALL Java_com_lanmenix_ror3_GLActivity_##name
#define ENGINE_NO_ARGS(name) ENGINE(name)(JNIEnv *env, jclass cls) { engine_log(env, #name "()"); }

ENGINE(nativeInit)(JNIEnv *env, jclass cls, jstring filename, jstring dataPath)
{
    log_strings(env, "nativeInit", filename, dataPath);
}

ENGINE(nativeResize)(JNIEnv *env, jclass cls, jint w, jint h)
{
    engine_log(env, "nativeResize(%d, %d)", w, h);
}

ENGINE(nativeTouch)(JNIEnv *env, jclass cls, jint action, jint num, jintArray ids, jintArray xs, jintArray ys)
{
    char line[1024];
    snprintf(line, sizeof line, "nativeTouch(%d, %d, ", action, num);
    append_ints(env, line, sizeof line, ids, num);
    strncat(line, ", ", sizeof line - strlen(line) - 1);
    append_ints(env, line, sizeof line, xs, num);
    strncat(line, ", ", sizeof line - strlen(line) - 1);
    append_ints(env, line, sizeof line, ys, num);
    engine_log(env, "%s)", line);
}

ENGINE(nativeScaleBegin)(JNIEnv *env, jclass cls, jfloat fx, jfloat fy, jfloat scale)
{
    engine_log(env, "nativeScaleBegin(%.1f, %.1f, %.3f)", fx, fy, scale);
}

ENGINE(nativeScale)(JNIEnv *env, jclass cls, jfloat fx, jfloat fy, jfloat scale)
{
    engine_log(env, "nativeScale(%.1f, %.1f, %.3f)", fx, fy, scale);
}

/* The calls without arguments. */
ENGINE_NO_ARGS(nativeScaleEnd)
ENGINE_NO_ARGS(nativeRender)
ENGINE_NO_ARGS(nativeResume)
ENGINE_NO_ARGS(nativePause)
ENGINE_NO_ARGS(nativeRecreate)
ENGINE_NO_ARGS(nativeStop)
ENGINE_NO_ARGS(nativeOnVideoOpened)

ENGINE(nativeKeyEvent)(JNIEnv *env, jclass cls, jint keyCode, jint unicodeChar)
{
    engine_log(env, "nativeKeyEvent(%d, %d)", keyCode, unicodeChar);
}

ENGINE(nativeOnVideoClosed)(JNIEnv *env, jclass cls, jboolean isRewarded)
{
    engine_log(env, "nativeOnVideoClosed(%s)", isRewarded ? "true" : "false");
}

ENGINE(nativeOnReceiveReward)(JNIEnv *env, jclass cls, jint rewardId, jint rewardValue)
{
    engine_log(env, "nativeOnReceiveReward(%d, %d)", rewardId, rewardValue);
}

ENGINE(nativeAsyncResult)(JNIEnv *env, jclass cls, jstring result, jstring objId)
{
    log_strings(env, "nativeAsyncResult", result, objId);
}

JNIEXPORT jboolean JNICALL Java_com_lanmenix_ror3_GLActivity_nativeValidateResource(JNIEnv *env, jclass cls, jstring filename)
{
    const char *file = (*env)->GetStringUTFChars(env, filename, NULL);
    struct stat info;
    jboolean valid = stat(file, &info) == 0 && S_ISREG(info.st_mode) && info.st_size > 0;
    engine_log(env, "nativeValidateResource(%s) = %s", file, valid ? "true" : "false");
    (*env)->ReleaseStringUTFChars(env, filename, file);
    return valid;
}
