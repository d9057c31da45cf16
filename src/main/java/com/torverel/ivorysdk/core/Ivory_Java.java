package com.torverel.ivorysdk.core;

import androidx.annotation.NonNull;

/**
 * The Java face of the SDK's native core. Each module's methods call into the core; enums cross
 * the boundary as ordinals, which the core shares with this file.
 */
public final class Ivory_Java {
    static {
        System.loadLibrary("ivorysdk");
    }

    public static final Ivory_Java Instance = new Ivory_Java();

    public final DebugModule Debug = new DebugModule();
    public final ConsentsModule Consents = new ConsentsModule();
    public final EventsModule Events = new EventsModule();
    public final UserProfileModule UserProfile = new UserProfileModule();
    public final LocalizationsModule Localizations = new LocalizationsModule();
    public final AnalyticsModule Analytics = new AnalyticsModule();

    private Ivory_Java() {
    }

    public enum ConsentCategory {
        StrictlyNecessary,
        Performance,
        Functional,
        Targeting,
        SocialMedia,
    }

    public enum ConsentStatus {
        ConsentGiven,
        ConsentNotGiven,
        NotSet,
        ValueUnavailable,
    }

    public enum ConsentUIType {
        Global,
        GDPR,
        CPRA,
        ValueUnavailable,
    }

    public static final class SystemEvents {
        public static final String ADS_AD_ImpressionTracked = "sys_ads_ad_impression_tracked";
        public static final String CONSENTS_SdkConsentChanged = "sys_consents_sdk_consent_changed";
        public static final String PLATFORM_GDPR_StatusInitialized = "sys_platform_gdpr_status_initialized";

        private SystemEvents() {
        }
    }

    public static final class SystemAnalytics {
        public static final String CONSENTS_UI_Shown = "consents_ui_shown";
        public static final String CONSENTS_UI_Hidden = "consents_ui_hidden";
        public static final String CONSENTS_UI_AcceptAll = "consents_ui_accept_all";
        public static final String CONSENTS_UI_RejectAll = "consents_ui_reject_all";
        public static final String CONSENTS_DETAILED_UI_Shown = "consents_detailed_ui_shown";
        public static final String CONSENTS_DETAILED_UI_Hidden = "consents_detailed_ui_hidden";
        public static final String CONSENTS_DETAILED_UI_AcceptAll = "consents_detailed_ui_accept_all";
        public static final String CONSENTS_DETAILED_UI_RejectAll = "consents_detailed_ui_reject_all";
        public static final String CONSENTS_DETAILED_UI_ConfirmChoices = "consents_detailed_ui_confirm_choices";
        public static final String CONSENTS_SdkConsentChanged = "consents_sdk_consent_changed";
        public static final String CONSENTS_VendorConsentChanged = "consents_vendor_consent_changed";

        private SystemAnalytics() {
        }
    }

    /** Called once, for the first firing of the event it was added for. */
    public interface OneTimeListener {
        void invoke(@NonNull String eventName, @NonNull String eventData);
    }

    /** Called on every firing of its event until it returns true, which removes it. */
    public interface RemovableListener {
        boolean invoke(@NonNull String eventName, @NonNull String eventData);
    }

    public static final class DebugModule {
        private DebugModule() {
        }

        public native boolean IsEnabled();
        @NonNull
        public native String GetDebugKeywords();
        public native void AddError(@NonNull String message, boolean showOnScreen);
        public native void AddWarning(@NonNull String message, boolean showOnScreen);
        public native void AddDiagnostics(@NonNull String key, @NonNull String json);
        public native void ImGuiText(@NonNull String text);
        public native void ImGuiTextWrapped(@NonNull String text);
        public native boolean ImGuiButton(@NonNull String label);
        public native boolean ImGuiCheckbox(@NonNull String label, boolean value);
        public native boolean ImGuiCollapsingHeader(@NonNull String label);
        public native void ImGuiRenderJSON(@NonNull String json);
    }

    public static final class ConsentsModule {
        private ConsentsModule() {
        }

        public native boolean IsReady();

        @NonNull
        public ConsentStatus GetUserConsentStatus(@NonNull ConsentCategory category) {
            return ConsentStatus.values()[GetUserConsentStatusNative(category.ordinal())];
        }

        @NonNull
        public ConsentUIType GetConsentUIType() {
            return ConsentUIType.values()[GetConsentUITypeNative()];
        }

        public native void SetConsentId(@NonNull String name, @NonNull String id);
        public native void ShowDetailedConsentUI();

        private native int GetUserConsentStatusNative(int category);
        private native int GetConsentUITypeNative();
    }

    public static final class EventsModule {
        private EventsModule() {
        }

        public native void AddOneTimeListener(@NonNull String eventName, @NonNull OneTimeListener listener);
        public native void SystemAddRemovableListener(@NonNull String eventName, @NonNull RemovableListener listener);
    }

    public static final class UserProfileModule {
        private UserProfileModule() {
        }

        @NonNull
        public native String GetUserId();
        public native boolean IsDebugFlagActive(@NonNull String flag, boolean defaultValue);
        public native void SetDebugFlagActive(@NonNull String flag, boolean active);
    }

    public static final class LocalizationsModule {
        private LocalizationsModule() {
        }

        @NonNull
        public native String GetLocalizedText(@NonNull String key);
    }

    public static final class AnalyticsModule {
        private AnalyticsModule() {
        }

        public void LogEvent(@NonNull String eventName) {
            LogEvent(eventName, "{}");
        }

        public native void LogEvent(@NonNull String eventName, @NonNull String eventData);
    }

    /** The consent web pages, at the URLs that the localization table gives. */
    public static final class ConsentHelper {
        private ConsentHelper() {
        }

        public static void ShowPrivacyPolicyWebView() {
            PlatformHelper.Instance.OpenWebView(Instance.Localizations.GetLocalizedText("privacy_policy_url"));
        }

        public static void ShowDSARWebView() {
            PlatformHelper.Instance.OpenWebView(Instance.Localizations.GetLocalizedText("dsar_url"));
        }
    }
}
