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
static jobject BoxFloat(JNIEnv *env, jfloat value) { return Box(env, "java/lang/Float", "(F)Ljava/lang/Float;", (double) value); }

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

/* Each module's natives follow in a section of their own, in the form:
 *
 * JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnBannerLoadedNative(JNIEnv *env, jobject self, jobject banner)
 * {
 *     Forward(env, "AdMediatorBridgeHelper.OnBannerLoadedNative", self, Args(env, 1, banner));
 * }
 */

/* core: AdMediatorBridgeHelper, Ivory_Java's modules, PlatformHelper */

JNIEXPORT jboolean JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_IsAdNetworkInitialized(JNIEnv *env, jclass self, jstring a1)
{
    return UnboxBoolean(env, Forward(env, "AdMediatorBridgeHelper.IsAdNetworkInitialized", self, Args(env, 1, a1)));
}

JNIEXPORT jboolean JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_TrySettingAdNetworkInitialized(JNIEnv *env, jclass self, jstring a1)
{
    return UnboxBoolean(env, Forward(env, "AdMediatorBridgeHelper.TrySettingAdNetworkInitialized", self, Args(env, 1, a1)));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnSDKInitializedNative(JNIEnv *env, jobject self)
{
    Forward(env, "AdMediatorBridgeHelper.OnSDKInitializedNative", self, NULL);
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnSDKInitializeFailedNative(JNIEnv *env, jobject self, jstring a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnSDKInitializeFailedNative", self, Args(env, 1, a1));
}

JNIEXPORT jfloatArray JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_BannerComputePosition(JNIEnv *env, jobject self, jobject a1, jfloat a2, jfloat a3, jfloat a4, jfloat a5)
{
    return (jfloatArray) Forward(env, "AdMediatorBridgeHelper.BannerComputePosition", self, Args(env, 5, a1, BoxFloat(env, a2), BoxFloat(env, a3), BoxFloat(env, a4), BoxFloat(env, a5)));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnBannerModalShownNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnBannerModalShownNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnBannerModalHiddenNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnBannerModalHiddenNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnBannerModalClickedNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnBannerModalClickedNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnBannerImpressionTrackedNative(JNIEnv *env, jobject self, jobject a1, jstring a2)
{
    Forward(env, "AdMediatorBridgeHelper.OnBannerImpressionTrackedNative", self, Args(env, 2, a1, a2));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnBannerLoadingNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnBannerLoadingNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnBannerLoadedNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnBannerLoadedNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnBannerLoadFailedNative(JNIEnv *env, jobject self, jobject a1, jstring a2)
{
    Forward(env, "AdMediatorBridgeHelper.OnBannerLoadFailedNative", self, Args(env, 2, a1, a2));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnInterstitialWillShowNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnInterstitialWillShowNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnInterstitialShownNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnInterstitialShownNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnInterstitialWillHideNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnInterstitialWillHideNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnInterstitialHiddenNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnInterstitialHiddenNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnInterstitialExpiredNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnInterstitialExpiredNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnInterstitialClickedNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnInterstitialClickedNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnInterstitialImpressionTrackedNative(JNIEnv *env, jobject self, jobject a1, jstring a2)
{
    Forward(env, "AdMediatorBridgeHelper.OnInterstitialImpressionTrackedNative", self, Args(env, 2, a1, a2));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnInterstitialLoadingNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnInterstitialLoadingNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnInterstitialLoadedNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnInterstitialLoadedNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnInterstitialLoadFailedNative(JNIEnv *env, jobject self, jobject a1, jstring a2)
{
    Forward(env, "AdMediatorBridgeHelper.OnInterstitialLoadFailedNative", self, Args(env, 2, a1, a2));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnRewardedVideoLoadingNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnRewardedVideoLoadingNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnRewardedVideoLoadedNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnRewardedVideoLoadedNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnRewardedVideoLoadFailedNative(JNIEnv *env, jobject self, jobject a1, jstring a2)
{
    Forward(env, "AdMediatorBridgeHelper.OnRewardedVideoLoadFailedNative", self, Args(env, 2, a1, a2));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnRewardedVideoWillShowNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnRewardedVideoWillShowNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnRewardedVideoShownNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnRewardedVideoShownNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnRewardedVideoWillHideNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnRewardedVideoWillHideNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnRewardedVideoHiddenNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnRewardedVideoHiddenNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnRewardedVideoExpiredNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnRewardedVideoExpiredNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnRewardedVideoClickedNative(JNIEnv *env, jobject self, jobject a1)
{
    Forward(env, "AdMediatorBridgeHelper.OnRewardedVideoClickedNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnRewardedVideoImpressionTrackedNative(JNIEnv *env, jobject self, jobject a1, jstring a2)
{
    Forward(env, "AdMediatorBridgeHelper.OnRewardedVideoImpressionTrackedNative", self, Args(env, 2, a1, a2));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnRewardedVideoPlayFailedNative(JNIEnv *env, jobject self, jobject a1, jstring a2)
{
    Forward(env, "AdMediatorBridgeHelper.OnRewardedVideoPlayFailedNative", self, Args(env, 2, a1, a2));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_AdMediatorBridgeHelper_OnRewardedVideoRewardedNative(JNIEnv *env, jobject self, jobject a1, jstring a2)
{
    Forward(env, "AdMediatorBridgeHelper.OnRewardedVideoRewardedNative", self, Args(env, 2, a1, a2));
}

JNIEXPORT jboolean JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024DebugModule_IsEnabled(JNIEnv *env, jobject self)
{
    return UnboxBoolean(env, Forward(env, "DebugModule.IsEnabled", self, NULL));
}

JNIEXPORT jstring JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024DebugModule_GetDebugKeywords(JNIEnv *env, jobject self)
{
    return (jstring) Forward(env, "DebugModule.GetDebugKeywords", self, NULL);
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024DebugModule_AddError(JNIEnv *env, jobject self, jstring a1, jboolean a2)
{
    Forward(env, "DebugModule.AddError", self, Args(env, 2, a1, BoxBoolean(env, a2)));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024DebugModule_AddWarning(JNIEnv *env, jobject self, jstring a1, jboolean a2)
{
    Forward(env, "DebugModule.AddWarning", self, Args(env, 2, a1, BoxBoolean(env, a2)));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024DebugModule_AddDiagnostics(JNIEnv *env, jobject self, jstring a1, jstring a2)
{
    Forward(env, "DebugModule.AddDiagnostics", self, Args(env, 2, a1, a2));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024DebugModule_ImGuiText(JNIEnv *env, jobject self, jstring a1)
{
    Forward(env, "DebugModule.ImGuiText", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024DebugModule_ImGuiTextWrapped(JNIEnv *env, jobject self, jstring a1)
{
    Forward(env, "DebugModule.ImGuiTextWrapped", self, Args(env, 1, a1));
}

JNIEXPORT jboolean JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024DebugModule_ImGuiButton(JNIEnv *env, jobject self, jstring a1)
{
    return UnboxBoolean(env, Forward(env, "DebugModule.ImGuiButton", self, Args(env, 1, a1)));
}

JNIEXPORT jboolean JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024DebugModule_ImGuiCheckbox(JNIEnv *env, jobject self, jstring a1, jboolean a2)
{
    return UnboxBoolean(env, Forward(env, "DebugModule.ImGuiCheckbox", self, Args(env, 2, a1, BoxBoolean(env, a2))));
}

JNIEXPORT jboolean JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024DebugModule_ImGuiCollapsingHeader(JNIEnv *env, jobject self, jstring a1)
{
    return UnboxBoolean(env, Forward(env, "DebugModule.ImGuiCollapsingHeader", self, Args(env, 1, a1)));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024DebugModule_ImGuiRenderJSON(JNIEnv *env, jobject self, jstring a1)
{
    Forward(env, "DebugModule.ImGuiRenderJSON", self, Args(env, 1, a1));
}

JNIEXPORT jboolean JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024ConsentsModule_IsReady(JNIEnv *env, jobject self)
{
    return UnboxBoolean(env, Forward(env, "ConsentsModule.IsReady", self, NULL));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024ConsentsModule_SetConsentId(JNIEnv *env, jobject self, jstring a1, jstring a2)
{
    Forward(env, "ConsentsModule.SetConsentId", self, Args(env, 2, a1, a2));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024ConsentsModule_ShowDetailedConsentUI(JNIEnv *env, jobject self)
{
    Forward(env, "ConsentsModule.ShowDetailedConsentUI", self, NULL);
}

JNIEXPORT jint JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024ConsentsModule_GetUserConsentStatusNative(JNIEnv *env, jobject self, jint a1)
{
    return UnboxInt(env, Forward(env, "ConsentsModule.GetUserConsentStatusNative", self, Args(env, 1, BoxInt(env, a1))));
}

JNIEXPORT jint JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024ConsentsModule_GetConsentUITypeNative(JNIEnv *env, jobject self)
{
    return UnboxInt(env, Forward(env, "ConsentsModule.GetConsentUITypeNative", self, NULL));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024EventsModule_AddOneTimeListener(JNIEnv *env, jobject self, jstring a1, jobject a2)
{
    Forward(env, "EventsModule.AddOneTimeListener", self, Args(env, 2, a1, a2));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024EventsModule_SystemAddRemovableListener(JNIEnv *env, jobject self, jstring a1, jobject a2)
{
    Forward(env, "EventsModule.SystemAddRemovableListener", self, Args(env, 2, a1, a2));
}

JNIEXPORT jstring JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024UserProfileModule_GetUserId(JNIEnv *env, jobject self)
{
    return (jstring) Forward(env, "UserProfileModule.GetUserId", self, NULL);
}

JNIEXPORT jboolean JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024UserProfileModule_IsDebugFlagActive(JNIEnv *env, jobject self, jstring a1, jboolean a2)
{
    return UnboxBoolean(env, Forward(env, "UserProfileModule.IsDebugFlagActive", self, Args(env, 2, a1, BoxBoolean(env, a2))));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024UserProfileModule_SetDebugFlagActive(JNIEnv *env, jobject self, jstring a1, jboolean a2)
{
    Forward(env, "UserProfileModule.SetDebugFlagActive", self, Args(env, 2, a1, BoxBoolean(env, a2)));
}

JNIEXPORT jstring JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024LocalizationsModule_GetLocalizedText(JNIEnv *env, jobject self, jstring a1)
{
    return (jstring) Forward(env, "LocalizationsModule.GetLocalizedText", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_Ivory_1Java_00024AnalyticsModule_LogEvent(JNIEnv *env, jobject self, jstring a1, jstring a2)
{
    Forward(env, "AnalyticsModule.LogEvent", self, Args(env, 2, a1, a2));
}

JNIEXPORT jboolean JNICALL Java_com_torverel_ivorysdk_core_PlatformHelper_HasGDPRConsent(JNIEnv *env, jobject self)
{
    return UnboxBoolean(env, Forward(env, "PlatformHelper.HasGDPRConsent", self, NULL));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_PlatformHelper_LogNative(JNIEnv *env, jobject self, jstring a1)
{
    Forward(env, "PlatformHelper.LogNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_PlatformHelper_LogErrorNative(JNIEnv *env, jobject self, jstring a1)
{
    Forward(env, "PlatformHelper.LogErrorNative", self, Args(env, 1, a1));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_core_PlatformHelper_LogWarningNative(JNIEnv *env, jobject self, jstring a1)
{
    Forward(env, "PlatformHelper.LogWarningNative", self, Args(env, 1, a1));
}

JNIEXPORT jint JNICALL Java_com_torverel_ivorysdk_core_PlatformHelper_GetSubjectToGDPRStatusNative(JNIEnv *env, jobject self)
{
    return UnboxInt(env, Forward(env, "PlatformHelper.GetSubjectToGDPRStatusNative", self, NULL));
}

/* firebase: FirebaseModuleBridgeHelper */
JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_firebase_FirebaseModuleBridgeHelper_OnRemoteConfigDownloaded(JNIEnv *env, jobject self)
{
    Forward(env, "FirebaseModuleBridgeHelper.OnRemoteConfigDownloaded", self, NULL);
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_firebase_FirebaseModuleBridgeHelper_OnRemoteConfigDownloadFailed(JNIEnv *env, jobject self)
{
    Forward(env, "FirebaseModuleBridgeHelper.OnRemoteConfigDownloadFailed", self, NULL);
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_firebase_FirebaseModuleBridgeHelper_OnRemoteConfigApplied(JNIEnv *env, jobject self, jboolean activated)
{
    Forward(env, "FirebaseModuleBridgeHelper.OnRemoteConfigApplied", self, Args(env, 1, BoxBoolean(env, activated)));
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_firebase_FirebaseModuleBridgeHelper_OnRemoteConfigApplyFailed(JNIEnv *env, jobject self)
{
    Forward(env, "FirebaseModuleBridgeHelper.OnRemoteConfigApplyFailed", self, NULL);
}

JNIEXPORT void JNICALL Java_com_torverel_ivorysdk_firebase_FirebaseModuleBridgeHelper_OnGetTokenNative(JNIEnv *env, jobject self, jstring token)
{
    Forward(env, "FirebaseModuleBridgeHelper.OnGetTokenNative", self, Args(env, 1, token));
}

/* onetrust: OneTrustModuleBridgeHelper */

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
