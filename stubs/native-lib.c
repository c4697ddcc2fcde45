/*
 * Stand-in for the app's native library "native-lib" (App.udlt()). The original value is hidden in
 * the shipped library and is not reproduced here: this returns an empty string, so FileScanner's
 * own fallback sets the limit.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_landario_recoverbin_App_udlt(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}
