/* Stand-in for the app's native key library `landing` (not in the tree). It holds no key and no
 * decoder: getNativeLanding() returns an empty string, so the `command` form field is sent empty.
 * The stand-in server does not check that field. Built by build/resources.sh with gcc. */
#include <jni.h>

static jstring landing(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_zendator_connect_activity_LoginActivity_getNativeLanding(JNIEnv *env, jobject self) {
    return landing(env, self);
}

JNIEXPORT jstring JNICALL
Java_com_zendator_connect_activity_StaffOtpLoginActivity_getNativeLanding(JNIEnv *env, jobject self) {
    return landing(env, self);
}
