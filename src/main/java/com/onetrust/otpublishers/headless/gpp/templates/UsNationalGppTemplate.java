/*
 * Builds the US National GPP section from stored consent configuration and saves it under
 * IABGPP_7_String. computeAndSave is the entry point: it asks GppValueConverter whether the
 * section is skipped, then calls buildUsNationalString, then stores a non-empty result. The
 * builder reads categoryIds and general from GppConfigReader and turns each category or flag into
 * an integer through the converter. It writes each integer as a fixed-width field with
 * FixedWidthEncoder, joins the fields in a fixed order with GppSectionMapper, and encodes the
 * result with GppStringEncoder. The two static helpers build the known-child and sensitive-data
 * subsections that go into the core field map.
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
 * Builds the US National section of the GPP string from the stored consent data and
 * persists it under {@code IABGPP_7_String}.
 */
public class UsNationalGppTemplate {

    /**
     * Log tag shared by the debug and error messages below.
     */
    private static final String TAG = "OneTrust";

    // SensitiveDataProcessing field names (sdp1–sdp12)
    private static final String F_SDP1  = "sdp1";
    /**
     * Keys for the twelve sensitive-data values; the order array in buildSensitiveDataString, not
     * these names, decides where each value sits in the output.
     */
    private static final String F_SDP2  = "sdp2";
    private static final String F_SDP3  = "sdp3";
    private static final String F_SDP4  = "sdp4";
    private static final String F_SDP5  = "sdp5";
    private static final String F_SDP6  = "sdp6";
    private static final String F_SDP7  = "sdp7";
    private static final String F_SDP8  = "sdp8";
    private static final String F_SDP9  = "sdp9";
    private static final String F_SDP10 = "sdp10";
    private static final String F_SDP11 = "sdp11";
    private static final String F_SDP12 = "sdp12";

    // KnownChildSensitiveConsents field names
    private static final String F_KCS_SELL  = "knownChildSell";
    private static final String F_KCS_SHARE = "knownChildShare";

    /**
     * Every call builds its own GppValueConverter, GppConfigReader and PreferenceStorage from this
     * context, so the class keeps no other state between calls.
     */
    public Context context;

    public UsNationalGppTemplate(final Context ctx) {
        context = ctx;
    }

    // region Public API

    /**
     * Computes the US National string from current consent data and persists it to
     * SharedPreferences under {@code IABGPP_7_String}.
     */
    public void computeAndSave() {
        // Any exception, including a JSONException from the builder, is only logged here, so
        // callers never see a failure and nothing is stored.
        try {
            // Nothing is computed when the section is to be skipped
            if (new GppValueConverter(context).shouldSkipSection("USNATIONAL")) {
                return;
            }

            final String gppString = buildUsNationalString();
            OTLogger.logDebug(TAG,"Gpp - US NATIONAL String : " + gppString);

            // An empty string means categoryIds was missing or empty; skipping the write leaves
            // any string stored earlier in place.
            if (!StringUtils.isNullOrEmpty(gppString)) {
                new PreferenceStorage(context)
                        .putString("IABGPP_7_String", gppString);
            }

        } catch (final Exception e) {
            OTLogger.logError(TAG, "computeUSNationalString failed:" + e);
        }
    }

    /** Reads the previously persisted US National string from SharedPreferences. */
    public String readStoredString() {
        // Returns whatever the last successful computeAndSave wrote; nothing is recomputed here.
        return new PreferenceStorage(context)
                .getString("IABGPP_7_String");
    }

    // endregion

    // region String builder

    public final String buildUsNationalString() throws JSONException {
        // Checking for the key first avoids the JSONException that getJSONObject would throw when
        // categoryIds is absent.
        final JSONObject configData = new GppConfigReader(context).getConfigData();
        if (!configData.has("categoryIds")) return "";

        final JSONObject categoryIds = configData.getJSONObject("categoryIds");
        JSONObject general = new JSONObject();
        // general is optional; when it is missing or empty, the empty default makes every
        // optBoolean read below false, so the known-child, sensitive-data and MSPA fields all come
        // out as 0.
        if (configData.has("general") && !JsonUtils.isNullOrEmpty(configData.getJSONObject("general"))) {
            general = configData.getJSONObject("general");
        }
        // Emptiness is tested only after the object is fetched, because has() alone does not rule
        // out an empty object.
        if (JsonUtils.isNullOrEmpty(categoryIds)) return "";

        final GppValueConverter converter = new GppValueConverter(context);

        // Core section fields
        final int notice              = converter.getNoticeValue(categoryIds, "sharePI");
        final int optOutNotice        = converter.getNoticeValue(categoryIds, "salePI");
        final int sharingOptOutNotice = notice;                                           // Same as the sharePI notice
        final int targetingAdNotice   = converter.getNoticeValue(categoryIds, "targetedAd");
        // The opt-out values come from the same category ids as the notices above, so sale,
        // sharing and targeting each give both a notice and an opt-out field.
        final int saleOptOut          = converter.getCategoryValue(categoryIds.optString("salePI"));
        final int sharingOptOut       = converter.getCategoryValue(categoryIds.optString("sharePI"));
        final int targetOptOut        = converter.getCategoryValue(categoryIds.optString("targetedAd"));

        // PersonalDataConsents
        final int personalData        = converter.getCategoryValue(categoryIds.optString("personalData"));

        // Subsection fields
        final StringBuilder knownChildStr  = buildKnownChildString(general, categoryIds,converter);
        // Both subsections are built before the notices, because the sensitive-data notices are
        // derived from the encoded sensitive string.
        final StringBuilder sensitiveDataStr = buildSensitiveDataString(general, categoryIds,converter);

        // Both sensitive data notices are set when any sensitive data field is non-zero
        final int sensitiveDataLimitNotice     =
                sensitiveDataStr.toString().contains("1") ? 1 : 0;
        // The processing notice always equals the limit notice. The test reads the encoded text,
        // so a change to how encodeFields writes zeros would change both notices.
        final int sensitiveDataProcessingNotice = sensitiveDataLimitNotice;

        // MSPA fields
        final boolean isMSPAEnabled = general.optBoolean("isMSPAEnabled");
        final int mspaCovered = converter.toFlagValue(isMSPAEnabled);
        int mspaOptOutMode = 0;
        int mspaServiceProvMode = 0;
        // Both mode flags stay 0 unless MSPA is enabled and a mode string is present. Only an
        // exact, case-sensitive "Opt-Out" sets the opt-out flag; any other non-empty value such as
        // "opt-out" sets the service-provider flag instead.
        if (isMSPAEnabled) {
            final String mspaOptionMode = converter.getStringValue(general, "mspaOptionMode");
            if (!StringUtils.isNullOrEmpty(mspaOptionMode)) {
                final boolean isOptOutMode = "Opt-Out".equals(mspaOptionMode);
                mspaOptOutMode      = converter.toFlagValue(isOptOutMode);
                mspaServiceProvMode = converter.toFlagValue(!isOptOutMode);
            }
        }

        // The HashMap only holds the encoded pieces by name; it gives no ordering, so the layout
        // comes from the array passed to concatFields.
        final Map<String, Object> core = new HashMap<>();
        core.put("Version",                       FixedWidthEncoder.encode(1, 6));
        core.put("sharingNotice",                 FixedWidthEncoder.encode(notice, 2));
        core.put("saleOptOutNotice",              FixedWidthEncoder.encode(optOutNotice, 2));
        core.put("sharingOptOutNotice",           FixedWidthEncoder.encode(sharingOptOutNotice, 2));
        core.put("targetingAdNotice",             FixedWidthEncoder.encode(targetingAdNotice, 2));
        core.put("sensitiveDataProcessingNotice", FixedWidthEncoder.encode(sensitiveDataProcessingNotice, 2));
        core.put("sensitiveDataLimitNotice",      FixedWidthEncoder.encode(sensitiveDataLimitNotice, 2));
        core.put("saleOptOut",                    FixedWidthEncoder.encode(saleOptOut, 2));
        core.put("sharingOptOut",                 FixedWidthEncoder.encode(sharingOptOut, 2));
        core.put("targetOptOut",                  FixedWidthEncoder.encode(targetOptOut, 2));
        core.put("personalData",                  FixedWidthEncoder.encode(personalData, 2));
        core.put("knownChildApplicable",          knownChildStr.toString());
        core.put("sensitiveDataOptOut",           sensitiveDataStr.toString());
        core.put("mspaCovered",                   FixedWidthEncoder.encode(mspaCovered, 2));
        core.put("mspaOptOutMode",                FixedWidthEncoder.encode(mspaOptOutMode, 2));
        core.put("mspaServiceProvMode",           FixedWidthEncoder.encode(mspaServiceProvMode, 2));

        // This array fixes the bit layout: sensitiveDataOptOut comes before knownChildApplicable,
        // and personalData follows it. A new field needs both a put above and an entry here, or it
        // is left out.
        final String usNationalSection = GppSectionMapper.concatFields(core, new String[]{
                "Version",
                "sharingNotice",
                "saleOptOutNotice",
                "sharingOptOutNotice",
                "targetingAdNotice",
                "sensitiveDataProcessingNotice",
                "sensitiveDataLimitNotice",
                "saleOptOut",
                "sharingOptOut",
                "targetOptOut",
                "sensitiveDataOptOut",
                "knownChildApplicable",
                "personalData",
                "mspaCovered",
                "mspaOptOutMode",
                "mspaServiceProvMode"
        });

        return GppStringEncoder.encode(usNationalSection);
    }

    // endregion

    // region Subsection: KnownChildSensitiveConsents

    /**
     * KnownChildSensitiveConsents: {@code KnownChildSell(2) + KnownChildShare(2)}.
     * Both are 0 unless {@code knownChildApplicable} is set in the general settings.
     */
    public static StringBuilder buildKnownChildString(final JSONObject general,final JSONObject categoryIds,
                                                      final GppValueConverter converter) throws JSONException {
        // A missing or false knownChildApplicable flag in general leaves both values at 0,
        // whatever the categories hold.
        final boolean isKnownChildApplicable = general.optBoolean("knownChildApplicable");
        int knownChildSell = 0;
        int knownChildShare = 0;

        if (isKnownChildApplicable) {
            // knownChildSell is read from the personalDataConsentAboveAge category and
            // knownChildShare from personalDataConsentBelowAge.
            knownChildSell = converter.getCategoryValue(categoryIds.optString("personalDataConsentAboveAge"));
            knownChildShare = converter.getCategoryValue(categoryIds.optString("personalDataConsentBelowAge"));
        }

        final Map<String, Integer> fields = new HashMap<>();
        fields.put(F_KCS_SELL,  knownChildSell);
        fields.put(F_KCS_SHARE, knownChildShare);

        final StringBuilder sb = new StringBuilder();
        // The array fixes the order as Sell then Share, so the result is two 2-wide fields joined
        // together.
        for (final String fieldName : new String[]{F_KCS_SELL, F_KCS_SHARE}) {
            final Integer value = fields.get(fieldName);
            if (value != null) sb.append(FixedWidthEncoder.encode(value, 2));
        }
        return sb;
    }

    // endregion

    // region Subsection: SensitiveDataProcessing

    public static StringBuilder buildSensitiveDataString(final JSONObject general,final JSONObject categoryIds,
                                                         final GppValueConverter converter) throws JSONException {

        // All twelve values default to 0, so when the sensitive-data flag is off the subsection is
        // twelve encoded zeros and both notices in the builder become 0.
        int race           = 0;
        int religiousBelief = 0;
        int healthAndSex   = 0;
        int sexualityAndGenderID = 0;
        int citizenOrImmigration  = 0;
        int genetic        = 0;
        int biometric      = 0;
        int geolocation    = 0;
        int sensitivePI    = 0;
        int sensitiveSI    = 0;
        int unionMembership = 0;
        int communication   = 0;

        // The flag comes from general, so an empty general object also disables the whole
        // subsection.
        final boolean isSensitiveDataProcessEnabled = general.optBoolean("sensitiveDataProcessApplicable");

        if (isSensitiveDataProcessEnabled) {
            race               = converter.getCategoryValue(categoryIds.optString("race")                   );
            religiousBelief    = converter.getCategoryValue(categoryIds.optString("religion")               );
            healthAndSex       = converter.getCategoryValue(categoryIds.optString("health")                 );
            sexualityAndGenderID  = converter.getCategoryValue(categoryIds.optString("sexualOrientation")   );
            citizenOrImmigration  = converter.getCategoryValue(categoryIds.optString("immigration")         );
            genetic            = converter.getCategoryValue(categoryIds.optString("genetic")                );
            biometric          = converter.getCategoryValue(categoryIds.optString("biometric")              );
            geolocation        = converter.getCategoryValue(categoryIds.optString("geolocation")            );
            sensitivePI        = converter.getCategoryValue(categoryIds.optString("sensitivePI")            );
            sensitiveSI        = converter.getCategoryValue(categoryIds.optString("sensitiveSI")            );
            unionMembership    = converter.getCategoryValue(categoryIds.optString("unionMembership")        );
            communication      = converter.getCategoryValue(categoryIds.optString("communication")          );
        }

        // Position mapping used by this section: race is sdp1, religion sdp2, health sdp3, sexual
        // orientation sdp4, immigration sdp5, and so on up to communication at sdp12.
        final Map<String, Integer> fields = new HashMap<>();
        fields.put(F_SDP1,  race);
        fields.put(F_SDP2,  religiousBelief);
        fields.put(F_SDP3,  healthAndSex);
        fields.put(F_SDP4,  sexualityAndGenderID);
        fields.put(F_SDP5,  citizenOrImmigration);
        fields.put(F_SDP6,  genetic);
        fields.put(F_SDP7,  biometric);
        fields.put(F_SDP8,  geolocation);
        fields.put(F_SDP9,  sensitivePI);
        fields.put(F_SDP10, sensitiveSI);
        fields.put(F_SDP11, unionMembership);
        fields.put(F_SDP12, communication);

        // The order array, not the map, decides the output order; a key missing from this array is
        // not encoded.
        return GppValueConverter.encodeFields(fields, new String[]{F_SDP1, F_SDP2, F_SDP3, F_SDP4,
                F_SDP5, F_SDP6, F_SDP7, F_SDP8, F_SDP9, F_SDP10, F_SDP11, F_SDP12});
    }

    // endregion
}
