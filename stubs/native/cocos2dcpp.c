/* Stand-in for the cocos2d-x game's native library (libcocos2dcpp.so): it only prints what the
 * Java side hands to native code, on stderr. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_MyCompany_AwesomeGame_MyGame_nativePayCallback(JNIEnv *env, jclass cls, jint type) {
    fprintf(stderr, "nativePayCallback %d\n", (int) type);
}

JNIEXPORT void JNICALL Java_com_MyCompany_AwesomeGame_MyGame_nativeGetPresent(JNIEnv *env, jclass cls, jint present) {
    fprintf(stderr, "nativeGetPresent %d\n", (int) present);
}
