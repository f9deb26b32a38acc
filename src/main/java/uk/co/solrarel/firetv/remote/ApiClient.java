/*
 * Static helpers that send HTTP requests with OkHttp to a versioned API and return parsed JSON or
 * a response stream. Each public method builds its URL through buildUrl, adds a Bearer
 * Authorization header where a token is given, and creates a new OkHttpClient per call. The JSON
 * methods share executeForJson, which returns null rather than throwing when the server answers
 * with a non-success status or no body. Network failures still throw IOException.
 */
package uk.co.solrarel.firetv.remote;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * buildUrl prefixes every endpoint with this base and /v1; the system property
     * firetv.api.base, when set, replaces this base.
     */
    private static final String BASE_URL = "https://api.display-service.example";

    /**
     * Sends an unauthenticated GET, and callers must check for a null result.
     */
    public static JSONObject getJson(String endpoint) throws IOException, JSONException {
        String url = buildUrl(endpoint);

        Request request = new Request.Builder()
                .url(url)
                .build();

        return executeForJson(request);
    }

    public static JSONObject getJsonWithToken(String endpoint, String token) throws IOException, JSONException {
        String url = buildUrl(endpoint);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + token)
                .build();

        return executeForJson(request);
    }

    /**
     * Each map entry becomes one part of a multipart form. HashMap iteration order is unspecified,
     * so part order can vary, and formData must not be null.
     */
    public static JSONObject postForm(String endpoint, String token, HashMap<String, String> formData) throws IOException, JSONException {
        String url = buildUrl(endpoint);

        MultipartBody.Builder formBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        for (Map.Entry<String, String> entry : formData.entrySet()) {
            formBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + token)
                .post(formBuilder.build())
                .build();

        return executeForJson(request);
    }

    /**
     * Builds the same authenticated GET as getJsonWithToken, and .get() only states the builder's
     * default method.
     */
    public static JSONObject fetchJson(String endpoint, String apiKey) throws IOException, JSONException {
        String url = buildUrl(endpoint);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + apiKey)
                .get()
                .build();

        return executeForJson(request);
    }

    /**
     * Unlike the JSON helpers, this leaves the response open on success: the caller owns the
     * returned stream and must close it to release the connection. A failed status or missing body
     * closes the response and returns null.
     */
    public static BufferedInputStream openStream(String endpoint, String token) throws IOException {
        String url = buildUrl(endpoint);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + token)
                .build();

        OkHttpClient client = new OkHttpClient();
        Response response = client.newCall(request).execute();
        ResponseBody body = response.body();

        if (response.isSuccessful() && body != null) {
            InputStream stream = body.byteStream();
            if (stream != null) {
                return new BufferedInputStream(stream);
            }
        }

        response.close();
        return null;
    }

    // ----------------------------------------------------------------
    // Private helpers
    // ----------------------------------------------------------------

    private static String buildUrl(String endpoint) {
        return String.format("%1s/v1/%2s", System.getProperty("firetv.api.base", BASE_URL), endpoint);
    }

    private static JSONObject executeForJson(Request request) throws IOException, JSONException {
        OkHttpClient client = new OkHttpClient();
        Response response = client.newCall(request).execute();
        ResponseBody body = response.body();

        if (response.isSuccessful() && body != null) {
            // body.string() reads the whole body into memory and closes it, so only the failure
            // path needs the explicit close below. Malformed JSON throws JSONException.
            return new JSONObject(body.string());
        }

        response.close();
        return null;
    }
}
