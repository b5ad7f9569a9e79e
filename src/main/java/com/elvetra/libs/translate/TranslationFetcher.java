/*
 * Fetches a URL with a GET request and pulls translated text out of the JSON reply, returning ""
 * if the request or reading the body throws. The body is read as UTF-8 and handled in one of two
 * shapes. A top-level array has each segment of its first element unwrapped to its innermost first
 * value; an object has the "trans" strings of its "sentences" array joined. Pieces are joined with
 * no separator and the result is trimmed.
 */
package com.elvetra.libs.translate;

import com.elvetra.libs.common.AgentInfo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TranslationFetcher {
    public static String translate(String url) {
        String resultString = "";
        String result;

        // A new client is made for each call, and the finally block shuts down its connection
        // manager whether the request succeeds or throws.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("User-Agent", AgentInfo.getUserAgent());
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            result = EntityUtils.toString(httpEntity, HTTP.UTF_8);
        } catch (Exception e) {
            return "";
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        // A body starting with any other character leaves resultString empty.
        if (result.startsWith("[")) {
            // The exception is caught without rethrowing, so segments appended before a parse
            // error are kept and returned.
            try {
                JSONArray jsonArray = new JSONArray(result);

                JSONArray sentenceSegments = jsonArray.getJSONArray(0);
                for (int i = 0; i < sentenceSegments.length(); i++) {
                    JSONArray translationData = sentenceSegments.getJSONArray(i);

                    // unwrap nested arrays down to the translated text
                    while (translationData != null
                            && translationData.length() > 0
                            && translationData.get(0) instanceof JSONArray) {
                        translationData = translationData.getJSONArray(0);
                    }

                    if (translationData != null && translationData.length() > 0) {
                        resultString += translationData.optString(0);
                    }
                }
            } catch (Exception ex) {
            }
        } else if (result.startsWith("{")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray sentenceSegments = jsonObject.getJSONArray("sentences");
                for (int i = 0; i < sentenceSegments.length(); i++) {
                    JSONObject segment = sentenceSegments.getJSONObject(i);
                    // optString gives "" when "trans" is missing, so such a segment adds nothing.
                    resultString += segment.optString("trans");
                }
            } catch (Exception ex) {
            }
        }

        return resultString.trim();
    }
}
