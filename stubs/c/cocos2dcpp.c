/* Stand-in for the throw game's native library cocos2dcpp (an engine, not rebuilt here): starting and
 * ending the game records the engine's state under the key "EngineState" through Cocos2dxHelper. */
#include <jni.h>

static void set_state(JNIEnv *env, const char *state) {
    jclass helper = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxHelper");
    if (helper == NULL) return;
    jmethodID set = (*env)->GetStaticMethodID(env, helper, "setStringForKey", "(Ljava/lang/String;Ljava/lang/String;)V");
    if (set == NULL) return;
    (*env)->CallStaticVoidMethod(env, helper, set, (*env)->NewStringUTF(env, "EngineState"), (*env)->NewStringUTF(env, state));
}

JNIEXPORT void JNICALL Java_com_branelor_modules_scgames_ThrowGameFragment_nativeStart(JNIEnv *env, jclass cls) {
    set_state(env, "started");
}

JNIEXPORT void JNICALL Java_com_branelor_modules_scgames_ThrowGameFragment_nativeEnd(JNIEnv *env, jclass cls) {
    set_state(env, "ended");
}
