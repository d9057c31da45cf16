/*
 * Builds the Colorado section of a GPP string from the stored GPP configuration and caches it in
 * preferences under "IABGPP_10_String". computeColoradoString checks GppValueConverter's skip
 * rule, runs buildColoradoString and stores only a non-empty result; getColoradoString just reads
 * that stored value back and never builds it. buildColoradoString turns the "categoryIds" values
 * into notice and opt-out numbers, takes the seven sensitive-data fields as one pre-built segment
 * from buildSensitiveDataSection, and hands all fields to GppSectionMapper and GppStringEncoder in
 * a fixed key order.
 */
package com.onetrust.otpublishers.headless.gpp.templates;

import android.content.Context;

import com.onetrust.otpublishers.headless.Internal.JsonUtils;
import com.onetrust.otpublishers.headless.Internal.Log.OTLogger;
import com.onetrust.otpublishers.headless.Internal.Preferences.PreferenceStorage;
import com.onetrust.otpublishers.headless.Internal.StringUtils;
import com.onetrust.otpublishers.headless.gpp.FixedWidthEncoder;
import com.onetrust.otpublishers.headless.gpp.GppConfigReader;
import com.onetrust.otpublishers.headless.gpp.GppSectionMapper;
import com.onetrust.otpublishers.headless.gpp.GppStringEncoder;
import com.onetrust.otpublishers.headless.gpp.GppValueConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ColoradoStringTemplate {

    /**
     * Used to create a new GppValueConverter, GppConfigReader and PreferenceStorage on each call;
     * none of them is kept between calls.
     */
    public Context context;

    public ColoradoStringTemplate(Context context) {
        this.context = context;
    }

    /**
     * Computes the Colorado string and stores it in PreferenceStorage for later retrieval.
     */
    public void computeColoradoString() {
        // Any exception from reading or encoding is logged here and nothing is stored, including a
        // JSONException when "categoryIds" or "general" is not a JSON object.
        try {
            GppValueConverter valueConverter = new GppValueConverter(context);
            if (valueConverter.shouldSkipTemplate("COLORADO")) return;

            String coloradoString = buildColoradoString();
            OTLogger.d("OneTrust", "Gpp - CPA (Colorado) String : " + coloradoString);
            // An empty result, from a missing or empty "categoryIds", is not written, so a string
            // stored by an earlier run stays in place instead of being cleared.
            if (!StringUtils.isNullOrEmpty(coloradoString)) {
                PreferenceStorage pref = new PreferenceStorage(context);
                pref.putString("IABGPP_10_String", coloradoString);
            }
        } catch (Exception e) {
            OTLogger.c("OneTrust", "computeColoradoString failed:" + e);
        }
    }
    /**
     * Retrieves the stored Colorado string.
     *
     * @return The Colorado string.
     */

    public String getColoradoString() {
        PreferenceStorage pref = new PreferenceStorage(context);
        return pref.getString("IABGPP_10_String");
    }

    /**
     * Returns "" when the configuration has no "categoryIds" key or that object is empty;
     * otherwise each field is encoded and joined in the orderOfKeys order below.
     */
    public final String buildColoradoString() throws JSONException {
        Map<String, Object> map;
        final GppConfigReader gppConfigReader = new GppConfigReader(context);
        final JSONObject fullDataObject = gppConfigReader.getGppConfig();
        if (!fullDataObject.has("categoryIds")) {
            return "";
        }
        final JSONObject categoryObject = fullDataObject.getJSONObject("categoryIds");
        JSONObject generalVendorObject = new JSONObject();
        // A missing or empty "general" leaves an empty object, so each optBoolean lookup on it
        // yields false and the sensitive-data and MSPA fields all stay 0.
        if (fullDataObject.has("general") && !JsonUtils.isNullOrEmpty(fullDataObject.getJSONObject("general"))) {
            generalVendorObject = fullDataObject.getJSONObject("general");
        }
        if (JsonUtils.isNullOrEmpty(categoryObject)) {
            return "";
        }
        GppValueConverter valueConverter = new GppValueConverter(context);
        String salePI = categoryObject.optString("salePI");
        String targetedAd = categoryObject.optString("targetedAd");
        // This notice combines both category values, while the two below are looked up one
        // category id at a time.
        int sharingNotice = valueConverter.getSharingNoticeValue(salePI, targetedAd);
        int salePINotice = valueConverter.getNoticeValue(categoryObject, "salePI");
        int targetedAdNotice = valueConverter.getNoticeValue(categoryObject, "targetedAd");
        int saleOptOut = valueConverter.toOptOutValue(salePI);
        int targetOptOut = valueConverter.toOptOutValue(targetedAd);
        // This value is read straight from "knownChildSell", with no "general" flag gating it.
        int knownChildApplicable = valueConverter.toOptOutValue(categoryObject.optString("knownChildSell"));

        StringBuilder sensitiveSection = buildSensitiveDataSection(generalVendorObject, categoryObject, valueConverter);
        // mspa sections
        boolean isMspaEnabled = generalVendorObject.optBoolean("isMSPAEnabled");
        int covered = valueConverter.fromBoolean(isMspaEnabled);
        int mspaOptOutOptionMode = 0;
        int mspaServiceProviderMode = 0;
        // Example: with mspaOptionMode "Opt-Out", opt-out mode is fromBoolean(true) and
        // service-provider mode is fromBoolean(false). Any other non-empty mode swaps them, and an
        // empty mode leaves both at 0.
        if (isMspaEnabled) {
            String optionModeType = valueConverter.getStringValue(generalVendorObject, "mspaOptionMode");
            if (!StringUtils.isNullOrEmpty(optionModeType)) {
                boolean optOut = "Opt-Out".equals(optionModeType);
                mspaOptOutOptionMode = valueConverter.fromBoolean(optOut);
                mspaServiceProviderMode = valueConverter.fromBoolean(!optOut);
            }
        }

        // The HashMap's iteration order does not matter, because output order comes only from
        // orderOfKeys.
        map = new HashMap<>();

        map.put("Version", FixedWidthEncoder.encode(1, 6));
        map.put("sharingNotice", FixedWidthEncoder.encode(sharingNotice, 2));
        map.put("saleOptOutNotice", FixedWidthEncoder.encode(salePINotice, 2));
        map.put("targetingAdNotice", FixedWidthEncoder.encode(targetedAdNotice, 2));
        map.put("saleOptOut", FixedWidthEncoder.encode(saleOptOut, 2));
        map.put("targetOptOut", FixedWidthEncoder.encode(targetOptOut, 2));
        map.put("knownChildApplicable", FixedWidthEncoder.encode(knownChildApplicable, 2));
        map.put("sensitiveDataOptOut", sensitiveSection.toString());
        map.put("mspaCovered", FixedWidthEncoder.encode(covered, 2));
        map.put("mspaOptOutMode", FixedWidthEncoder.encode(mspaOptOutOptionMode, 2));
        map.put("mspaServiceProvMode", FixedWidthEncoder.encode(mspaServiceProviderMode, 2));

        // Output order differs from the puts above: sensitiveDataOptOut comes before
        // knownChildApplicable.
        final String[] orderOfKeys = new String[]{
                "Version",
                "sharingNotice",
                "saleOptOutNotice",
                "targetingAdNotice",
                "saleOptOut",
                "targetOptOut",
                "sensitiveDataOptOut",
                "knownChildApplicable",
                "mspaCovered",
                "mspaOptOutMode",
                "mspaServiceProvMode"
        };

        ArrayList<Object> coloradoArrayList = GppSectionMapper.toOrderedList(map, orderOfKeys);
        return GppStringEncoder.encode(coloradoArrayList);
    }

    /**
     * Each sdp value is 0 unless "general" sets sensitiveDataProcessApplicable. In that case sdp1
     * to sdp7 take the opt-out values of race, religion, health, sexualOrientation, immigration,
     * genetic and biometric, in that order, and buildFieldString joins them in sensitiveDataKeys
     * order.
     */
    public static StringBuilder buildSensitiveDataSection(JSONObject generalVendorObject, JSONObject categoryObject, GppValueConverter valueConverter) throws JSONException {
        int sdp1 = 0;
        int sdp2 = 0;
        int sdp3 = 0;
        int sdp4 = 0;
        int sdp5 = 0;
        int sdp6 = 0;
        int sdp7 = 0;

        boolean isSensitiveDataProcessApplicable = generalVendorObject.optBoolean("sensitiveDataProcessApplicable");
        if (isSensitiveDataProcessApplicable) {
            sdp1 = valueConverter.toOptOutValue(categoryObject.optString("race"));
            sdp2 = valueConverter.toOptOutValue(categoryObject.optString("religion"));
            sdp3 = valueConverter.toOptOutValue(categoryObject.optString("health"));
            sdp4 = valueConverter.toOptOutValue(categoryObject.optString("sexualOrientation"));
            sdp5 = valueConverter.toOptOutValue(categoryObject.optString("immigration"));
            sdp6 = valueConverter.toOptOutValue(categoryObject.optString("genetic"));
            sdp7 = valueConverter.toOptOutValue(categoryObject.optString("biometric"));
        }
        Map<String, Integer> fields = new HashMap<>();

        fields.put("sdp1", sdp1);
        fields.put("sdp2", sdp2);
        fields.put("sdp3", sdp3);
        fields.put("sdp4", sdp4);
        fields.put("sdp5", sdp5);
        fields.put("sdp6", sdp6);
        fields.put("sdp7", sdp7);

        final String[] sensitiveDataKeys = new String[]{
                "sdp1",
                "sdp2",
                "sdp3",
                "sdp4",
                "sdp5",
                "sdp6",
                "sdp7"
        };
        return  GppValueConverter.buildFieldString(fields, sensitiveDataKeys);
    }
}
