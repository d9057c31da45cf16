// Stand-in for the consent SDK's public API (not part of this project): what the SDK's consent
// views report to the app.
package com.onetrust.otpublishers.headless.Public;

import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;

public abstract class OTEventListener {
    public abstract void onShowBanner(OTUIDisplayReason otuiDisplayReason);

    public abstract void onHideBanner();

    public abstract void onBannerClickedAcceptAll();

    public abstract void onBannerClickedRejectAll();

    public abstract void onShowPreferenceCenter(OTUIDisplayReason otuiDisplayReason);

    public abstract void onHidePreferenceCenter();

    public abstract void onPreferenceCenterAcceptAll();

    public abstract void onPreferenceCenterRejectAll();

    public abstract void onPreferenceCenterConfirmChoices();

    public abstract void allSDKViewsDismissed(String lastMessage);

    public abstract void onVendorListVendorConsentChanged(String vendorListMode, String vendorId, int consentStatus);

    public abstract void onSDKNoAction(String OTSDKListLayout);

    public abstract void onSdkListSdkConsentChanged(String otSdkConsentData, int consentStatus);

    public abstract void onVendorListVendorConsentChanged(String vendorId, int consentStatus);

    public abstract void onVendorListVendorLegitimateInterestChanged(String vendorId, int legitInterestStatus);

    public abstract void onPreferenceCenterPurposeConsentChanged(String purposeId, int consentStatus);

    public abstract void onPreferenceCenterPurposeLegitimateInterestChanged(String purposeId, int legitInterestStatus);

    public abstract void onShowVendorList();

    public abstract void onHideVendorList();

    public abstract void onVendorListRejectAll();

    public abstract void onVendorListAcceptAll();

    public abstract void onVendorConfirmChoices();

    public abstract void onShowSdkList();

    public abstract void onHideSdkList();
}
