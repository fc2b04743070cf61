/*
 * Stand-in for the game's native engine (libmengine). It implements, through JNI, every
 * `native` method that the Java side declares. Each call prints one line
 * "mengine: <method>(<args>)" to standard output, flushes, and keeps the line so that
 * mengine.EngineLog can read it back; it does nothing else.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *kept = NULL;
static size_t kept_len = 0;

static void emit(const char *name, const char *args) {
    size_t n = strlen(name) + strlen(args) + 16;
    char *line = malloc(n);
    snprintf(line, n, "mengine: %s(%s)\n", name, args);
    pthread_mutex_lock(&lock);
    fputs(line, stdout);
    fflush(stdout);
    size_t add = strlen(line);
    kept = realloc(kept, kept_len + add + 1);
    memcpy(kept + kept_len, line, add + 1);
    kept_len += add;
    pthread_mutex_unlock(&lock);
    free(line);
}

/* Formats the arguments: 's' a jstring (quoted, in full), 'o' an object (its class name),
 * 'i' an int, 'f' a float or double (passed as double). */
static void call(JNIEnv *env, const char *name, const char *types, ...) {
    size_t cap = 256, len = 0;
    char *buf = malloc(cap);
    buf[0] = '\0';
    va_list ap;
    va_start(ap, types);
    for (const char *t = types; *t; t++) {
        char small[64];
        const char *text = small;
        const char *utf = NULL;
        jstring src = NULL;
        if (*t == 's' || *t == 'o') {
            jobject obj = va_arg(ap, jobject);
            if (obj == NULL) {
                text = "null";
            } else if (*t == 's') {
                src = (jstring) obj;
            } else {
                jclass cls = (*env)->GetObjectClass(env, obj);
                jclass clsClass = (*env)->FindClass(env, "java/lang/Class");
                jmethodID getName = (*env)->GetMethodID(env, clsClass, "getName", "()Ljava/lang/String;");
                src = (jstring) (*env)->CallObjectMethod(env, cls, getName);
            }
            if (src != NULL) text = utf = (*env)->GetStringUTFChars(env, src, NULL);
        } else if (*t == 'i') {
            snprintf(small, sizeof small, "%d", va_arg(ap, int));
        } else {
            snprintf(small, sizeof small, "%g", va_arg(ap, double));
        }
        int quoted = (*t == 's' && utf != NULL);
        size_t need = len + strlen(text) + 5;
        if (need > cap) { cap = need * 2; buf = realloc(buf, cap); }
        len += sprintf(buf + len, "%s%s%s%s", t == types ? "" : ", ", quoted ? "\"" : "", text, quoted ? "\"" : "");
        if (utf != NULL) (*env)->ReleaseStringUTFChars(env, src, utf);
    }
    va_end(ap);
    emit(name, buf);
    free(buf);
}

#define FN(cls, name) JNIEXPORT void JNICALL Java_com_selmelia_##cls##_##name

/* MainActivity */
FN(royaljourney2_google_MainActivity, nativeMainActivityInit)(JNIEnv *e, jobject o) { call(e, "nativeMainActivityInit", ""); }
FN(royaljourney2_google_MainActivity, nativeSetStateStart)(JNIEnv *e, jobject o) { call(e, "nativeSetStateStart", ""); }
FN(royaljourney2_google_MainActivity, nativeSetStateStop)(JNIEnv *e, jobject o) { call(e, "nativeSetStateStop", ""); }
FN(royaljourney2_google_MainActivity, nativeMainActivityDestroy)(JNIEnv *e, jobject o) { call(e, "nativeMainActivityDestroy", ""); }

/* MEngineActivity */
FN(mengine_lib_MEngineActivity, nativeGameCenterCallback)(JNIEnv *e, jclass c, jstring event, jint value) { call(e, "nativeGameCenterCallback", "si", event, value); }
FN(mengine_lib_MEngineActivity, nativeMEngineActivityInit)(JNIEnv *e, jclass c, jobject activity) { call(e, "nativeMEngineActivityInit", "o", activity); }
FN(mengine_lib_MEngineActivity, nativeMEngineActivityKill)(JNIEnv *e, jclass c) { call(e, "nativeMEngineActivityKill", ""); }
FN(mengine_lib_MEngineActivity, nativeShareExtensionCallback)(JNIEnv *e, jobject o, jstring id) { call(e, "nativeShareExtensionCallback", "s", id); }
FN(mengine_lib_MEngineActivity, nativeSendStartIntentParameters)(JNIEnv *e, jobject o, jstring json) { call(e, "nativeSendStartIntentParameters", "s", json); }

/* MEngineHelper */
FN(mengine_lib_MEngineHelper, nativeDisplayMsgCallback)(JNIEnv *e, jclass c, jint button) { call(e, "nativeDisplayMsgCallback", "i", button); }
FN(mengine_lib_MEngineHelper, nativeMEngineHelperInit)(JNIEnv *e, jclass c, jobject assets) { call(e, "nativeMEngineHelperInit", "o", assets); }

/* MEngineRenderer */
FN(mengine_lib_MEngineRenderer, nativeOnSurfaceCreated)(JNIEnv *e, jclass c) { call(e, "nativeOnSurfaceCreated", ""); }
FN(mengine_lib_MEngineRenderer, nativeOnSurfaceChanged)(JNIEnv *e, jclass c, jint w, jint h) { call(e, "nativeOnSurfaceChanged", "ii", w, h); }
FN(mengine_lib_MEngineRenderer, nativeOnDrawFrame)(JNIEnv *e, jclass c) { call(e, "nativeOnDrawFrame", ""); }

/* MFacebookManager */
FN(mengine_lib_MFacebookManager, nativeFacebookMessage)(JNIEnv *e, jclass c, jstring message) { call(e, "nativeFacebookMessage", "s", message); }

/* MBillingManager */
FN(mengine_lib_billing_MBillingManager, nativeMBillingManagerInitialize)(JNIEnv *e, jclass c, jobject manager) { call(e, "nativeMBillingManagerInitialize", "o", manager); }
FN(mengine_lib_billing_MBillingManager, nativeSetRequestPurchaseData)(JNIEnv *e, jclass c, jstring result, jstring sku) { call(e, "nativeSetRequestPurchaseData", "ss", result, sku); }
FN(mengine_lib_billing_MBillingManager, nativeSubscriptionRequestSuccess)(JNIEnv *e, jclass c, jstring list) { call(e, "nativeSubscriptionRequestSuccess", "s", list); }
FN(mengine_lib_billing_MBillingManager, nativeSubscriptionRequestFailed)(JNIEnv *e, jclass c) { call(e, "nativeSubscriptionRequestFailed", ""); }
FN(mengine_lib_billing_MBillingManager, nativeSetProductDetailsData)(JNIEnv *e, jclass c, jstring products) { call(e, "nativeSetProductDetailsData", "s", products); }

/* MVideo and MSubtitle */
FN(mengine_lib_MVideo, nativeOnComplete)(JNIEnv *e, jclass c) { call(e, "MVideo.nativeOnComplete", ""); }
FN(mengine_lib_MVideo, nativeOnKeyDown)(JNIEnv *e, jclass c, jint key) { call(e, "nativeOnKeyDown", "i", key); }
FN(mengine_lib_MVideo, nativeOnKeyUp)(JNIEnv *e, jclass c, jint key) { call(e, "nativeOnKeyUp", "i", key); }
FN(mengine_lib_MVideo, nativeOnTouchBegin)(JNIEnv *e, jclass c, jfloat x, jfloat y) { call(e, "nativeOnTouchBegin", "ff", (double) x, (double) y); }
FN(mengine_lib_MVideo, nativeOnTouchEnd)(JNIEnv *e, jclass c, jfloat x, jfloat y) { call(e, "nativeOnTouchEnd", "ff", (double) x, (double) y); }
FN(mengine_lib_MSubtitle, nativeOnComplete)(JNIEnv *e, jobject o, jint id) { call(e, "MSubtitle.nativeOnComplete", "i", id); }

/* MPromo */
FN(mpromo_lib_MPromo, nativeMPromoInit)(JNIEnv *e, jclass c, jobject instance) { call(e, "nativeMPromoInit", "o", instance); }
FN(mpromo_lib_MPromo, nativeMPromoDestroy)(JNIEnv *e, jclass c) { call(e, "nativeMPromoDestroy", ""); }

/* mengine.EngineLog: the kept lines, for tests and the start. */
JNIEXPORT jstring JNICALL Java_mengine_EngineLog_lines(JNIEnv *e, jclass c) {
    pthread_mutex_lock(&lock);
    jstring s = (*e)->NewStringUTF(e, kept != NULL ? kept : "");
    pthread_mutex_unlock(&lock);
    return s;
}

JNIEXPORT void JNICALL Java_mengine_EngineLog_clear(JNIEnv *e, jclass c) {
    pthread_mutex_lock(&lock);
    free(kept);
    kept = NULL;
    kept_len = 0;
    pthread_mutex_unlock(&lock);
}
