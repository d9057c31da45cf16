/*
 * Builds the Utah UCPA GPP section from stored consent configuration and saves it under
 * IABGPP_11_String. computeAndSave checks shouldSkipSection("UCPA"), then calls buildUtahString,
 * and stores only a non-empty result. The builder reads categoryIds and general from
 * GppConfigReader and converts categories and flags to integers with GppValueConverter. It encodes
 * each value at a fixed width, joins twelve fields in a set order and passes the result to
 * GppStringEncoder. Unlike the US National template, it has a single sensitive-data notice, eight
 * sensitive fields, and a known-child value that is not gated by general.
 */
package com.onetrust.otpublishers.headless.gpp.templates;

import android.content.Context;

import com.onetrust.otpublishers.headless.Internal.Log.OTLogger;
import com.onetrust.otpublishers.headless.Internal.JsonUtils;
import com.onetrust.otpublishers.headless.Internal.Preferences.PreferenceStorage;
import com.onetrust.otpublishers.headless.Internal.StringUtils;
import com.onetrust.otpublishers.headless.gpp.GppConfigReader;
import com.onetrust.otpublishers.headless.gpp.GppSectionMapper;
import com.onetrust.otpublishers.headless.gpp.FixedWidthEncoder;
import com.onetrust.otpublishers.headless.gpp.GppStringEncoder;
import com.onetrust.otpublishers.headless.gpp.GppValueConverter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the Utah UCPA section of the GPP string from the stored consent data and
 * persists it under {@code IABGPP_11_String}.
 *
 * <p>{@code SensitiveDataProcessing} uses 8 fields: Race, Religion, Sexual Orientation,
 * Citizenship/Immigration, Health Information, Genetic Information, Biometric Data,
 * Geolocation.
 */
public class UtahGppTemplate {

    /**
     * Log tag used by the debug and error messages in computeAndSave.
     */
    private static final String TAG = "OneTrust";

    // region Field name constants (sdp1–sdp8)
    private static final String F_SDP1 = "sdp1"; //Race
    private static final String F_SDP2 = "sdp2"; //Religion
    private static final String F_SDP3 = "sdp3"; //Sexual orientation
    private static final String F_SDP4 = "sdp4"; //Citizenship or immigration status
    private static final String F_SDP5 = "sdp5"; //Health information
    private static final String F_SDP6 = "sdp6"; //Genetic
    private static final String F_SDP7 = "sdp7"; //Biometric
    private static final String F_SDP8 = "sdp8"; //Geolocation

    // endregion

    public Context context;

    /**
     * The context is kept as given; every call builds new converter, reader and storage objects
     * from it.
     */
    public UtahGppTemplate(final Context ctx) {
        context = ctx;
    }

    // region Public API

    /**
     * Computes the Utah UCPA string and persists it under
     * {@code IABGPP_11_String}.
     */
     public void computeAndSave() {
        // Exceptions from building or storing are only logged, so a failure leaves the previously
        // stored string untouched.
        try {
            // Nothing is computed when the section is to be skipped
            if (new GppValueConverter(context).shouldSkipSection("UCPA")) {
                return;
            }

            final String gppString = buildUtahString();
            OTLogger.logDebug(TAG,"Gpp - UCPA (Utah) String : " + gppString);

            // An empty result, from missing or empty categoryIds, is not written.
            if (!StringUtils.isNullOrEmpty(gppString)) {
                new PreferenceStorage(context)
                        .putString("IABGPP_11_String", gppString);
            }

        } catch (final Exception e) {
            OTLogger.logError(TAG, "computeUtahString failed:" + e);
        }
    }

    /** Reads the previously persisted Utah string from SharedPreferences. */
     public String readStoredString() {
        // Reads only the stored value; call computeAndSave first to refresh it.
        return new PreferenceStorage(context).getString("IABGPP_11_String");
    }

    // endregion

    // region String builder

    /**
     * Assembles all Utah UCPA section fields into the encoded GPP section string.
     *
     * <p>{@code SharingNotice} uses the combined salePI and targetedAd value.
     * {@code SensitiveDataProcessingNotice} is 1 if any sensitive data field is non-zero.
     */
    public final String buildUtahString() throws JSONException {
        final JSONObject configData = new GppConfigReader(context).getConfigData();
        // Returning early here avoids the JSONException that getJSONObject would throw for a
        // missing categoryIds.
        if (!configData.has("categoryIds")) return "";
        final JSONObject categoryIds = configData.getJSONObject("categoryIds");
        // A missing or empty general block becomes an empty object, so every optBoolean below
        // reads false and the sensitive and MSPA fields encode as 0.
        final JSONObject general = configData.has("general") && !JsonUtils.isNullOrEmpty(configData.getJSONObject("general"))
                        ? configData.getJSONObject("general") : new JSONObject();
        if (JsonUtils.isNullOrEmpty(categoryIds)) return "";

        final GppValueConverter converter = new GppValueConverter(context);

        // Core section fields
        final int sharingOrTarget      = converter.getCombinedCategoryValue(categoryIds.optString("salePI"), categoryIds.optString("targetedAd"));
        final int saleNotice           = converter.getNoticeValue(categoryIds, "salePI");
        final int targetedNotice       = converter.getNoticeValue(categoryIds, "targetedAd");
        final int saleOptOut           = converter.getCategoryValue(categoryIds.optString("salePI"));
        final int targetOptOut         = converter.getCategoryValue(categoryIds.optString("targetedAd"));
        // The known-child field reads the knownChildSell category directly, with no check of a
        // general flag, unlike the US National builder.
        final int knownChildApplicable = converter.getCategoryValue(categoryIds.optString("knownChildSell"));

        final StringBuilder sensitiveStr = buildSensitiveDataString(general, categoryIds,converter);
        // Set to 1 when the encoded eight-field string contains a '1' character, and 0 otherwise,
        // for example when sensitiveDataProcessApplicable is false.
        final int sensitiveLimitNotice =
                sensitiveStr.toString().contains("1") ? 1 : 0;

        final boolean isMSPAEnabled = general.optBoolean("isMSPAEnabled");
        final int mspaCovered = converter.toFlagValue(isMSPAEnabled);
        int mspaOptOutMode = 0;
        int mspaServiceProvMode = 0;
        // Only an exact "Opt-Out" sets the opt-out mode; any other non-empty mode sets the
        // service-provider mode. Both stay 0 when MSPA is off or the mode is empty.
        if (isMSPAEnabled) {
            final String mspaOptionMode = converter.getStringValue(general, "mspaOptionMode");
            if (!StringUtils.isNullOrEmpty(mspaOptionMode)) {
                final boolean isOptOutMode = "Opt-Out".equals(mspaOptionMode);
                mspaOptOutMode      = converter.toFlagValue(isOptOutMode);
                mspaServiceProvMode = converter.toFlagValue(!isOptOutMode);
            }
        }

        // Encoded pieces keyed by name; the map gives no ordering of its own.
        final Map<String, Object> core = new HashMap<>();
        core.put("Version",                       FixedWidthEncoder.encode(1, 6));
        core.put("sharingNotice",                 FixedWidthEncoder.encode(sharingOrTarget, 2));
        core.put("saleOptOutNotice",              FixedWidthEncoder.encode(saleNotice, 2));
        core.put("targetingAdNotice",             FixedWidthEncoder.encode(targetedNotice, 2));
        core.put("sensitiveDataProcessingNotice", FixedWidthEncoder.encode(sensitiveLimitNotice, 2));
        core.put("saleOptOut",                    FixedWidthEncoder.encode(saleOptOut, 2));
        core.put("targetOptOut",                  FixedWidthEncoder.encode(targetOptOut, 2));
        core.put("knownChildApplicable",          FixedWidthEncoder.encode(knownChildApplicable, 2));
        core.put("sensitiveDataOptOut",           sensitiveStr.toString());
        core.put("mspaCovered",                   FixedWidthEncoder.encode(mspaCovered, 2));
        core.put("mspaOptOutMode",                FixedWidthEncoder.encode(mspaOptOutMode, 2));
        core.put("mspaServiceProvMode",           FixedWidthEncoder.encode(mspaServiceProvMode, 2));

        // This array sets the section layout, with sensitiveDataOptOut before
        // knownChildApplicable. Any field put into the map but left out of this list is dropped.
        final String utahSection = GppSectionMapper.concatFields(core, new String[]{
                "Version",
                "sharingNotice",
                "saleOptOutNotice",
                "targetingAdNotice",
                "sensitiveDataProcessingNotice",
                "saleOptOut",
                "targetOptOut",
                "sensitiveDataOptOut",
                "knownChildApplicable",
                "mspaCovered",
                "mspaOptOutMode",
                "mspaServiceProvMode"
        });

        return GppStringEncoder.encode(utahSection);
    }

    // endregion

    // region Subsection: SensitiveDataProcessing (Utah UCPA, 8 fields)

    public static StringBuilder buildSensitiveDataString(final JSONObject general,final JSONObject categoryIds,
                                                         final GppValueConverter converter) throws JSONException {
        // All eight values default to 0 and stay so unless the general flag below is true.
        int race                = 0;
        int religion            = 0;
        int sexualOrientation   = 0;
        int citizenshipImmigration = 0;
        int healthInformation   = 0;
        int genetic             = 0;
        int biometric           = 0;
        int geolocation         = 0;

        // A missing key in general reads as false, which leaves every sensitive field at 0.
        final boolean isSensitiveDataProcessApplicable = general.optBoolean("sensitiveDataProcessApplicable");
        if (isSensitiveDataProcessApplicable) {
            race                   = converter.getCategoryValue(categoryIds.optString("race"));
            religion               = converter.getCategoryValue(categoryIds.optString("religion"));
            sexualOrientation      = converter.getCategoryValue(categoryIds.optString("sexualOrientation"));
            citizenshipImmigration = converter.getCategoryValue(categoryIds.optString("immigration"));
            healthInformation      = converter.getCategoryValue(categoryIds.optString("health"));
            genetic                = converter.getCategoryValue(categoryIds.optString("genetic"));
            biometric              = converter.getCategoryValue(categoryIds.optString("biometric"));
            geolocation            = converter.getCategoryValue(categoryIds.optString("geolocation"));
        }
        // The positions differ from the US National section: here health is sdp5 and immigration
        // sdp4, while there health is sdp3 and immigration sdp5.
        final Map<String, Integer> fields = new HashMap<>();
        fields.put(F_SDP1, race);
        fields.put(F_SDP2, religion);
        fields.put(F_SDP3, sexualOrientation);
        fields.put(F_SDP4, citizenshipImmigration);
        fields.put(F_SDP5, healthInformation);
        fields.put(F_SDP6, genetic);
        fields.put(F_SDP7, biometric);
        fields.put(F_SDP8, geolocation);

        // The order array fixes the sdp1 to sdp8 output order, independent of the map's iteration
        // order.
        return GppValueConverter.encodeFields(fields, new String[]{F_SDP1, F_SDP2, F_SDP3,
                F_SDP4, F_SDP5, F_SDP6, F_SDP7, F_SDP8});
    }

    // endregion
}
