package com.beltevia.doku;

import android.content.Context;

import com.beltevia.JsonParser;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Blocking form POST for the DOKU calls; the caller parses the body with new JSONObject(...).
 */
public class ApiClient {

    /**
     * Returns the response body, or "" when the server cannot be reached: every caller passes the
     * result to new JSONObject(...) and catches only JSONException, which "" raises and null
     * (a NullPointerException) would not.
     */
    public static String post(Context context, String url, List<? extends NameValuePair> params) {
        String body = JsonParser.fetch(url, "POST", JsonParser.encode(params));
        return body == null ? "" : body;
    }
}
