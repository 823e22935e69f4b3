/*
 * Keeps the error guides in a map keyed by code and detail code joined with a slash. parse builds
 * the map once from the server's errors list, and find looks guides up for
 * IapResult.errorGuideForUser.
 */
package com.bytedance.pipo.iap.common.ability.model.api.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's guides for errors a player may see, by code and detail code.
 */
public class DynamicErrorsData {
    private final Map<String, ErrorGuide> guides = new HashMap<>();

    static DynamicErrorsData parse(JSONObject data) {
        DynamicErrorsData errors = new DynamicErrorsData();
        JSONArray list = data == null ? null : data.optJSONArray("errors");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            // A missing detail_code reads as "", which gives a key such as "3/" that acts as the
            // guide for every detail code of code 3. A later item with the same key replaces the
            // earlier one.
            errors.guides.put(item.optString("code") + "/" + item.optString("detail_code"), new ErrorGuide(
                    item.optString("error_code"), item.optString("error_message"), item.optString("guide_link")));
        }
        return errors;
    }

    /** The guide for the code and detail code, else for the code alone, else null. */
    public ErrorGuide find(int code, String detailCode) {
        // For code 3 with detail "105", the lookup tries "3/105" first and then "3/".
        ErrorGuide guide = guides.get(code + "/" + detailCode);
        return guide != null ? guide : guides.get(code + "/");
    }

    public static class ErrorGuide {
        public final String errorCode;
        public final String errorMessage;
        public final String guideLink;

        ErrorGuide(String errorCode, String errorMessage, String guideLink) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.guideLink = guideLink;
        }
    }
}
