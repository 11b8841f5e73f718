/* STAND-IN for the app's native library zoo-lib, which is not part of the sources.
 * It hides nothing: getPinkElephant(n) answers the bytes of the setting ZOO_LIB_<n> from the environment
 * (set by the build and the run command to local values that point at this machine, not the app's values). */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* com.zenratra.keosklib.util.Util: static native byte[] getPinkElephant(int n)
 * returns the bytes of env var ZOO_LIB_<n>, or an empty array when unset. */
JNIEXPORT jbyteArray JNICALL
Java_com_zenratra_keosklib_util_Util_getPinkElephant(JNIEnv *env, jclass clazz, jint n)
{
    char name[32];
    const char *value;
    jsize len;
    jbyteArray result;

    (void) clazz;
    snprintf(name, sizeof name, "ZOO_LIB_%d", (int) n);
    value = getenv(name);
    len = value ? (jsize) strlen(value) : 0;
    result = (*env)->NewByteArray(env, len);
    if (result != NULL && len > 0)
        (*env)->SetByteArrayRegion(env, result, 0, len, (const jbyte *) value);
    return result;
}
