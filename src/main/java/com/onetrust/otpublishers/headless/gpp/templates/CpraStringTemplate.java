/*
 * Builds the California (CPRA) section of a GPP string from the stored GPP configuration and
 * caches it in preferences under "IABGPP_8_String". computeCpraString checks GppValueConverter's
 * skip rule, runs buildCpraString and stores only a non-empty result, which getCpraString reads
 * back. buildCpraString turns category values into notice and opt-out numbers and adds two
 * pre-built segments: known-child, made by buildKnownChildMap then appendMappedValues, and nine
 * sensitive-data fields. It derives the sensitive-data limit notice from the sensitive segment's
 * text. GppSectionMapper and GppStringEncoder then join every field in the order of orderOfKeys.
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

public class CpraStringTemplate {

    /**
     * Used to create a new GppValueConverter, GppConfigReader and PreferenceStorage on each call.
     */
    public Context context;

    public CpraStringTemplate(Context context) {
        this.context = context;
    }

    /**
     * Computes the CPRA string and stores it in PreferenceStorage for later retrieval.
     */
    public void computeCpraString() {
        // Any exception, such as a JSONException when "categoryIds" or "general" is not a JSON
        // object, is logged and leaves the stored string unchanged.
        try {
            GppValueConverter valueConverter = new GppValueConverter(context);
            if (valueConverter.shouldSkipTemplate("CPRA")) return;

            String cpraString = buildCpraString();
            OTLogger.d("OneTrust", "Gpp - California/CPRA String : " + cpraString);
            // An empty string is never stored, so a missing or empty "categoryIds" keeps whatever
            // an earlier run saved.
            if (!StringUtils.isNullOrEmpty(cpraString)) {
                PreferenceStorage pref = new PreferenceStorage(context);
                pref.putString("IABGPP_8_String", cpraString);
            }
        } catch (Exception e) {
            OTLogger.c("OneTrust", "compute California/CPRA String failed:" + e);
        }
    }

    /**
     * Retrieves the stored CPRA string.
     *
     * @return The CPRA string.
     */
    public String getCpraString() {
        PreferenceStorage pref = new PreferenceStorage(context);
        return pref.getString("IABGPP_8_String");
    }

    /**
     * Returns "" when "categoryIds" is missing or empty. Otherwise it returns the encoded string
     * with twelve entries in orderOfKeys order.
     */
    public final String buildCpraString() throws JSONException {
        Map<String, Object> map;

        final GppConfigReader gppConfigReader = new GppConfigReader(context);

        final JSONObject fullDataObject =gppConfigReader.getGppConfig();

        if(!fullDataObject.has("categoryIds")){
            return "";
        }
        final JSONObject categoryObject = fullDataObject.getJSONObject("categoryIds");

        JSONObject generalVendorObject = new JSONObject();

        // If "general" is absent or empty, the empty object makes every optBoolean flag below
        // false, so the known-child, sensitive and MSPA fields all encode 0.
        if(fullDataObject.has("general") && !JsonUtils.isNullOrEmpty(fullDataObject.getJSONObject("general"))){
            generalVendorObject = fullDataObject.getJSONObject("general");
        }

        if(JsonUtils.isNullOrEmpty(categoryObject)){
            return "";
        }

        GppValueConverter valueConverter = new GppValueConverter(context);
        // The sharePI notice is written to the "sharingOptOutNotice" field.
        int sharePINotice = valueConverter.getNoticeValue(categoryObject, "sharePI");

        int salePINotice = valueConverter.getNoticeValue(categoryObject, "salePI");
        // Opt-out values come from the raw category strings, while the notices above are derived
        // by getNoticeValue from the whole category object.
        int saleOptOut = valueConverter.toOptOutValue(categoryObject.optString("salePI"));
        int sharePIOptOut = valueConverter.toOptOutValue(categoryObject.optString("sharePI"));
        // personalData is not gated by any "general" flag.
        int personalData = valueConverter.toOptOutValue(categoryObject.optString("personalData"));

        StringBuilder knownChildSection = buildKnownChildSection(generalVendorObject, categoryObject, valueConverter);
        StringBuilder sensitiveSection = buildSensitiveDataSection(generalVendorObject, categoryObject, valueConverter);
        // The notice is 1 when the encoded sensitive segment contains a "1" character anywhere, so
        // it follows the segment's text rather than the sdp numbers directly. With
        // sensitiveDataProcessApplicable off, all nine values behind that text are 0.
        int sensitiveDataLimitNotice = sensitiveSection.toString().contains("1") ? 1 : 0;

        // mspa sections
        boolean isMspaEnabled = generalVendorObject.optBoolean("isMSPAEnabled");
        int covered = valueConverter.fromBoolean(isMspaEnabled);
        int mspaOptOutOptionMode = 0;
        int mspaServiceProviderMode = 0;
        // Example: "Opt-Out" sets opt-out mode from fromBoolean(true) and service-provider mode
        // from fromBoolean(false). Any other non-empty mode swaps them, and an empty mode or
        // disabled MSPA leaves both at 0.
        if (isMspaEnabled) {
            String optionModeType = valueConverter.getStringValue(generalVendorObject, "mspaOptionMode");
            if (!StringUtils.isNullOrEmpty(optionModeType)) {
                boolean optOut = "Opt-Out".equals(optionModeType);
                mspaOptOutOptionMode = valueConverter.fromBoolean(optOut);
                mspaServiceProviderMode = valueConverter.fromBoolean(!optOut);
            }
        }

        map = new HashMap<>();

        map.put("Version", FixedWidthEncoder.encode(1, 6));
        map.put("saleOptOutNotice", FixedWidthEncoder.encode(salePINotice, 2));
        map.put("sharingOptOutNotice", FixedWidthEncoder.encode(sharePINotice, 2));
        map.put("sensitiveDataLimitNotice", FixedWidthEncoder.encode(sensitiveDataLimitNotice, 2));
        map.put("saleOptOut", FixedWidthEncoder.encode(saleOptOut, 2));
        map.put("sharingOptOut", FixedWidthEncoder.encode(sharePIOptOut, 2));
        // These two entries are already-encoded segments, so they go in as-is without another
        // FixedWidthEncoder call.
        map.put("sensitiveDataOptOut", sensitiveSection.toString());
        map.put("knownChildApplicable", knownChildSection.toString());
        map.put("personalData", FixedWidthEncoder.encode(personalData, 2));
        map.put("mspaCovered", FixedWidthEncoder.encode(covered, 2));
        map.put("mspaOptOutMode", FixedWidthEncoder.encode(mspaOptOutOptionMode, 2));
        map.put("mspaServiceProvMode", FixedWidthEncoder.encode(mspaServiceProviderMode, 2));

        // Only this array fixes the output order; each key in it has a map entry above.
        final String[] orderOfKeys = new String[]{
                "Version",
                "saleOptOutNotice",
                "sharingOptOutNotice",
                "sensitiveDataLimitNotice",
                "saleOptOut",
                "sharingOptOut",
                "sensitiveDataOptOut",
                "knownChildApplicable",
                "personalData",
                "mspaCovered",
                "mspaOptOutMode",
                "mspaServiceProvMode"
        };

        ArrayList<Object> cpraArrayList = GppSectionMapper.toOrderedList(map, orderOfKeys);

        return GppStringEncoder.encode(cpraArrayList);
    }

    /**
     * Produces the sell value then the share value, each encoded with width argument 2. Both are 0
     * unless "general" sets knownChildApplicable.
     */
    public static StringBuilder buildKnownChildSection(JSONObject generalVendorObject, JSONObject categoryObject, GppValueConverter valueConverter) throws JSONException {
        Map<String, Integer> fields = buildKnownChildMap(generalVendorObject, categoryObject, valueConverter);
        StringBuilder knownChildSection = new StringBuilder();

        final String[] knownChildKeys = new String[]{
                "knownChildSell",
                "knownChildShare"
        };

        appendMappedValues(fields, knownChildSection, knownChildKeys);
        return knownChildSection;
    }

    /**
     * Appends each key's value in the order of keys, encoded with width argument 2. A key with no
     * entry in map is skipped, so the segment gets shorter rather than padded.
     */
    public static void appendMappedValues(Map<String, Integer> map, StringBuilder stringBuilder, String[] keys) {
        for (String key : keys) {
            Integer value = map.get(key);
            if (value != null) {
                stringBuilder.append(FixedWidthEncoder.encode(value, 2));
            }
        }
    }

    /**
     * All nine sdp values stay 0 unless "general" sets sensitiveDataProcessApplicable. In that
     * case sdp1 to sdp9 take the opt-out values of sensitivePI, sensitiveSI, geolocation,
     * rrepInfo, communication, genetic, biometric, health and sexualOrientation, in that order.
     */
    public static StringBuilder buildSensitiveDataSection(JSONObject generalVendorObject, JSONObject categoryObject, GppValueConverter valueConverter) throws JSONException {
        int sdp1 = 0;
        int sdp2 = 0;
        int sdp3 = 0;
        int sdp4 = 0;
        int sdp5 = 0;
        int sdp6 = 0;
        int sdp7 = 0;
        int sdp8 = 0;
        int sdp9 = 0;

        boolean isSensitiveDataProcessApplicable = generalVendorObject.optBoolean("sensitiveDataProcessApplicable");
        if(isSensitiveDataProcessApplicable ) {
            sdp1 = valueConverter.toOptOutValue(categoryObject.optString("sensitivePI"));
            sdp2 = valueConverter.toOptOutValue(categoryObject.optString("sensitiveSI"));
            sdp3 = valueConverter.toOptOutValue(categoryObject.optString("geolocation"));
            sdp4 = valueConverter.toOptOutValue(categoryObject.optString("rrepInfo"));
            sdp5 = valueConverter.toOptOutValue(categoryObject.optString("communication"));
            sdp6 = valueConverter.toOptOutValue(categoryObject.optString("genetic"));
            sdp7 = valueConverter.toOptOutValue(categoryObject.optString("biometric"));
            sdp8 = valueConverter.toOptOutValue(categoryObject.optString("health"));
            sdp9 = valueConverter.toOptOutValue(categoryObject.optString("sexualOrientation"));
        }

        Map<String, Integer> fields = new HashMap<>();

        fields.put("sdp1", sdp1);
        fields.put("sdp2", sdp2);
        fields.put("sdp3", sdp3);
        fields.put("sdp4", sdp4);
        fields.put("sdp5", sdp5);
        fields.put("sdp6", sdp6);
        fields.put("sdp7", sdp7);
        fields.put("sdp8", sdp8);
        fields.put("sdp9", sdp9);

        final String[] sensitiveDataKeys = new String[]{
                "sdp1",
                "sdp2",
                "sdp3",
                "sdp4",
                "sdp5",
                "sdp6",
                "sdp7",
                "sdp8",
                "sdp9"
        };
        return GppValueConverter.buildFieldString(fields,sensitiveDataKeys);
    }

    /**
     * Always returns both keys, so appendMappedValues skips neither. The share value is read from
     * the "knownChildSharePI" category id, not "knownChildShare".
     */
    public static Map<String, Integer> buildKnownChildMap(JSONObject generalVendorObject, JSONObject categoryObject, GppValueConverter valueConverter) throws JSONException {
        int knownChildSell = 0;
        int knownChildShare = 0;
        boolean isKnownChildApplicable = generalVendorObject.optBoolean("knownChildApplicable");
        if (isKnownChildApplicable) {
            knownChildSell = valueConverter.toOptOutValue(categoryObject.optString("knownChildSell"));
            knownChildShare = valueConverter.toOptOutValue(categoryObject.optString("knownChildSharePI"));
        }

        Map<String, Integer> fields = new HashMap<>();

        fields.put("knownChildSell", knownChildSell);
        fields.put("knownChildShare", knownChildShare);

        return fields;
    }
}
