/*
 * Stand-in for the native library "keys" that com.zensalor.checkit.api.API loads.
 * The real library is not part of this project. This one holds no credential and
 * decodes nothing: each getter returns the value of an environment variable
 * (CHECKIT_PASSCODE, CHECKIT_APPCODE, CHECKIT_COMPANY_ID), or "" when it is unset.
 */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value ? value : "");
}

JNIEXPORT jstring JNICALL Java_com_zensalor_checkit_api_API_getPasscode(JNIEnv *env, jclass cls) {
    return setting(env, "CHECKIT_PASSCODE");
}

JNIEXPORT jstring JNICALL Java_com_zensalor_checkit_api_API_getAppcode(JNIEnv *env, jclass cls) {
    return setting(env, "CHECKIT_APPCODE");
}

JNIEXPORT jstring JNICALL Java_com_zensalor_checkit_api_API_getCompanyId(JNIEnv *env, jclass cls) {
    return setting(env, "CHECKIT_COMPANY_ID");
}
