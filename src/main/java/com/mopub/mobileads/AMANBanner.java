/*
 * Serves MoPub banners through Amazon's AdLayout. load first initializes the SDK from the ad's
 * extras, creates the layout once with a size picked from the requested dimensions, builds
 * targeting options, sizes the view in device pixels and then requests an ad. The class is its own
 * AdListener, so Amazon's callbacks are forwarded to MoPub's load and interaction listeners, with
 * Amazon error codes translated. The layout persists across loads until onInvalidate destroys it.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.mopub.common.LifecycleListener;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

public class AMANBanner extends BaseAd implements AdListener {
   private static final String ADAPTER_NAME = AMANBanner.class.getSimpleName();

   private static final String _FloorKey = "floor";

   private AdLayout _adLayout;

   //maps the requested MoPub ad size to the closest Amazon banner size
   private AdSize AMANBannerAdSizeFromAdData(@NonNull final AdData adData) {
      // A missing width or height counts as 0, so a request with no height gets 320x50 on a phone
      // and 1024x50 on a tablet.
      int width = 0;
      int height = 0;

      if (adData.getAdWidth() != null) {
         width = adData.getAdWidth();
      }

      if (adData.getAdHeight() != null) {
         height = adData.getAdHeight();
      }

      // Any height of 250 or more gets 300x250 on every device type, whatever the width.
      if (height >= 250) {
         return AdSize.SIZE_300x250;
      } else if (PlatformHelper.Instance.GetDeviceType() == PlatformHelper.DeviceType.Tablet.ordinal()) {
         // On a tablet, a 728x90 request from a non-Amazon device gets 728x90, while a 600x90
         // request gets 600x90.
         if (height >= 90) {
            //Amazon devices never get 728x90
            return Build.MANUFACTURER.equals("Amazon") || width < 728 ? AdSize.SIZE_600x90 : AdSize.SIZE_728x90;
         }

         return AdSize.SIZE_1024x50;
      }

      // Non-tablets under 250 high always get 320x50, regardless of width.
      return AdSize.SIZE_320x50;
   }

   /**
    * Any Amazon code not listed falls through to UNSPECIFIED.
    */
   private MoPubErrorCode AmazonAdErrorToMoPubErrorCode(AdError adError) {
      switch (adError.getCode()) {
         case INTERNAL_ERROR:
         case REQUEST_ERROR:
            return MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
         case NETWORK_ERROR:
            return MoPubErrorCode.NO_CONNECTION;
         case NETWORK_TIMEOUT:
            return MoPubErrorCode.NETWORK_TIMEOUT;
         case NO_FILL:
            return MoPubErrorCode.NETWORK_NO_FILL;
      }

      return MoPubErrorCode.UNSPECIFIED;
   }

   @Override
   protected boolean checkAndInitializeSdk(@NonNull Activity activity, @NonNull AdData adData) throws Exception {
      // No initialization happens here; load performs it from the ad's extras instead.
      return false;
   }

   @Override
   protected void load(@NonNull final Context context, @NonNull AdData adData) throws Exception {
      final Map<String, String> extras = adData.getExtras();

      // Runs on every load, so the testing and logging flags follow each ad's extras, while the
      // app key is set only once.
      AMANAdapterConfiguration.InitializeAMAN(extras);

      // A reused layout keeps the size chosen on its first load, even if later ad data asks for
      // another size.
      if (_adLayout == null) {
         _adLayout = new AdLayout(context, AMANBannerAdSizeFromAdData(adData));
         _adLayout.setListener(this);
      }

      AdTargetingOptions adOptions = new AdTargetingOptions();
      // In testing mode no geolocation or floor price is sent.
      if (!extras.containsKey(AMANAdapterConfiguration._EnableTestingKey)) {
         adOptions.enableGeoLocation(true);

         final String floor = extras.get(_FloorKey);
         if (floor != null) {
            try {
               // The floor must be a whole number; "1.5" throws and the floor is dropped.
               adOptions.setFloorPrice(Long.parseLong(floor));
            } catch (NumberFormatException ignored) {
               //an unparsable floor is ignored
            }
         }
      }

      //scale the layout to device pixels
      DisplayMetrics displayMetrics = new DisplayMetrics();
      ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
      // Converts Amazon's dp size to pixels, for example 320x50 at density 2.0 gives 640x100.
      _adLayout.setLayoutParams(new LinearLayout.LayoutParams(Math.round(_adLayout.getAdSize().getWidth()*displayMetrics.density), Math.round(_adLayout.getAdSize().getHeight()*displayMetrics.density)));

      _adLayout.loadAd(adOptions);
   }

   @Nullable
   @Override
   protected View getAdView() {
      return _adLayout;
   }

   @NonNull
   @Override
   protected String getAdNetworkId() {
      return null;
   }

   @Override
   protected void onInvalidate() {
      // The null check makes repeated invalidation harmless, and the next load builds a fresh
      // layout.
      if (_adLayout != null) {
         _adLayout.destroy();
         _adLayout = null;
      }
   }

   @Nullable
   @Override
   protected LifecycleListener getLifecycleListener() {
      return null;
   }

   @Override
   public void onAdLoaded(Ad ad, AdProperties adProperties) {
      // Load, show attempt and show success are all logged here because the layout is shown as
      // soon as it loads, with no separate show step.
      MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.LOAD_SUCCESS, ADAPTER_NAME);
      MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.SHOW_ATTEMPTED, ADAPTER_NAME);
      MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.SHOW_SUCCESS, ADAPTER_NAME);

      // The listener is notified only if MoPub has set one.
      if (mLoadListener != null) {
         mLoadListener.onAdLoaded();
      }
   }

   @Override
   public void onAdFailedToLoad(Ad ad, AdError adError) {
      MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME, adError.getCode(), adError.getMessage());

      if (mLoadListener != null) {
         mLoadListener.onAdLoadFailed(AmazonAdErrorToMoPubErrorCode(adError));
      }
   }

   @Override
   public void onAdDismissed(Ad ad) {
   }

   /**
    * An expansion is logged as the ad appearing and forwarded to MoPub.
    */
   @Override
   public void onAdExpanded(Ad ad) {
      MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.WILL_APPEAR, ADAPTER_NAME);
      MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.DID_APPEAR, ADAPTER_NAME);

      if (mInteractionListener != null) {
         mInteractionListener.onAdExpanded();
      }
   }

   /**
    * A collapse is logged as the ad disappearing.
    */
   @Override
   public void onAdCollapsed(Ad ad) {
      MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.WILL_DISAPPEAR, ADAPTER_NAME);
      MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.DID_DISAPPEAR, ADAPTER_NAME);

      if (mInteractionListener != null) {
         mInteractionListener.onAdCollapsed();
      }
   }
}
