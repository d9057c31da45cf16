/* Stand-in for the SDK's native core (C++ in the shipped game, not part of this project).
 * Holds the JNI body of every native method that the built classes declare. Each body only
 * forwards the call to the Java stand-in com.torverel.ivorysdk.stub.NativeCore.Call as
 * ("Class.method", this or the class, boxed arguments) and unboxes what that returns.
 * Nothing is cached: FindClass runs in the caller's class loader (one Robolectric sandbox).
 * An exception thrown by the stand-in stays pending and reaches the Java caller. */
#include <jni.h>
#include <stdarg.h>

static jobject Forward(JNIEnv *env, const char *name, jobject self, jobjectArray args)
{
    if (args == NULL && (*env)->ExceptionCheck(env))
        return NULL;
    jclass core = (*env)->FindClass(env, "com/torverel/ivorysdk/stub/NativeCore");
    if (core == NULL)
        return NULL;
    jmethodID call = (*env)->GetStaticMethodID(env, core, "Call",
        "(Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
    if (call == NULL)
        return NULL;
    jstring jname = (*env)->NewStringUTF(env, name);
    jobject result = (*env)->CallStaticObjectMethod(env, core, call, jname, self, args);
    if ((*env)->ExceptionCheck(env))
        return NULL;
    return result;
}

/* The arguments as an Object[] of count references (primitives boxed with the Box functions). */
static jobjectArray Args(JNIEnv *env, int count, ...)
{
    jclass object = (*env)->FindClass(env, "java/lang/Object");
    if (object == NULL)
        return NULL;
    jobjectArray array = (*env)->NewObjectArray(env, count, object, NULL);
    va_list list;
    va_start(list, count);
    for (int i = 0; array != NULL && i < count; i++)
        (*env)->SetObjectArrayElement(env, array, i, va_arg(list, jobject));
    va_end(list);
    return array;
}

static jobject Box(JNIEnv *env, const char *boxClass, const char *signature, ...)
{
    jclass type = (*env)->FindClass(env, boxClass);
    if (type == NULL)
        return NULL;
    jmethodID valueOf = (*env)->GetStaticMethodID(env, type, "valueOf", signature);
    if (valueOf == NULL)
        return NULL;
    va_list list;
    va_start(list, signature);
    jobject boxed = (*env)->CallStaticObjectMethodV(env, type, valueOf, list);
    va_end(list);
    return boxed;
}

static jobject BoxBoolean(JNIEnv *env, jboolean value) { return Box(env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", (int) value); }
static jobject BoxInt(JNIEnv *env, jint value) { return Box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", value); }
static jobject BoxLong(JNIEnv *env, jlong value) { return Box(env, "java/lang/Long", "(J)Ljava/lang/Long;", value); }
static jobject BoxFloat(JNIEnv *env, jfloat value) { return Box(env, "java/lang/Float", "(F)Ljava/lang/Float;", (double) value); }
static jobject BoxDouble(JNIEnv *env, jdouble value) { return Box(env, "java/lang/Double", "(D)Ljava/lang/Double;", value); }

/* Unboxes a returned Boolean, Number or Float; null gives false or 0. */
static jboolean UnboxBoolean(JNIEnv *env, jobject value)
{
    if (value == NULL)
        return JNI_FALSE;
    jclass type = (*env)->GetObjectClass(env, value);
    jboolean result = (*env)->CallBooleanMethod(env, value, (*env)->GetMethodID(env, type, "booleanValue", "()Z"));
    return (*env)->ExceptionCheck(env) ? JNI_FALSE : result;
}

static jint UnboxInt(JNIEnv *env, jobject value)
{
    if (value == NULL)
        return 0;
    jclass type = (*env)->FindClass(env, "java/lang/Number");
    jint result = (*env)->CallIntMethod(env, value, (*env)->GetMethodID(env, type, "intValue", "()I"));
    return (*env)->ExceptionCheck(env) ? 0 : result;
}

static jlong UnboxLong(JNIEnv *env, jobject value)
{
    if (value == NULL)
        return 0;
    jclass type = (*env)->FindClass(env, "java/lang/Number");
    jlong result = (*env)->CallLongMethod(env, value, (*env)->GetMethodID(env, type, "longValue", "()J"));
    return (*env)->ExceptionCheck(env) ? 0 : result;
}

static jfloat UnboxFloat(JNIEnv *env, jobject value)
{
    if (value == NULL)
        return 0;
    jclass type = (*env)->FindClass(env, "java/lang/Number");
    jfloat result = (*env)->CallFloatMethod(env, value, (*env)->GetMethodID(env, type, "floatValue", "()F"));
    return (*env)->ExceptionCheck(env) ? 0 : result;
}

static jdouble UnboxDouble(JNIEnv *env, jobject value)
{
    if (value == NULL)
        return 0;
    jclass type = (*env)->FindClass(env, "java/lang/Number");
    jdouble result = (*env)->CallDoubleMethod(env, value, (*env)->GetMethodID(env, type, "doubleValue", "()D"));
    return (*env)->ExceptionCheck(env) ? 0 : result;
}

/* Each module's natives follow in a section of their own, in the form:
 *
 * JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnBannerLoadedNative(JNIEnv *env, jobject self, jobject banner)
 * {
 *     Forward(env, "AdMediatorBridgeHelper.OnBannerLoadedNative", self, Args(env, 1, banner));
 * }
 */

/* onetrust */

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_onetrust_OneTrustModuleBridgeHelper_OnInitializedNative(JNIEnv *env, jobject self)
{
    Forward(env, "OneTrustModuleBridgeHelper.OnInitializedNative", self, NULL);
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_onetrust_OneTrustModuleBridgeHelper_OnInitializeFailedNative(JNIEnv *env, jobject self, jstring error)
{
    Forward(env, "OneTrustModuleBridgeHelper.OnInitializeFailedNative", self, Args(env, 1, error));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_onetrust_OneTrustModuleBridgeHelper_OnConsentUIShown(JNIEnv *env, jobject self)
{
    Forward(env, "OneTrustModuleBridgeHelper.OnConsentUIShown", self, NULL);
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_onetrust_OneTrustModuleBridgeHelper_OnConsentUIHidden(JNIEnv *env, jobject self)
{
    Forward(env, "OneTrustModuleBridgeHelper.OnConsentUIHidden", self, NULL);
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_onetrust_OneTrustModuleBridgeHelper_OnSdkConsentChanged(JNIEnv *env, jobject self)
{
    Forward(env, "OneTrustModuleBridgeHelper.OnSdkConsentChanged", self, NULL);
}
