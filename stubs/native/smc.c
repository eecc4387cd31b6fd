/* Stand-in for the native core behind UtilsModule.nativeInvoke, which is not in this repository:
 * it answers with the JSON that it is given. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_velrilor_smc_UtilsModule_nativeInvoke(JNIEnv *env, jclass clazz, jstring params)
{
    const char *json = (*env)->GetStringUTFChars(env, params, NULL);
    jstring result = (*env)->NewStringUTF(env, json);
    (*env)->ReleaseStringUTFChars(env, params, json);
    return result;
}
