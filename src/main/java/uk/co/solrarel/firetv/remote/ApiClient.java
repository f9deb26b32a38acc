package uk.co.solrarel.firetv.remote;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ab;
import okhttp3.ac;
import okhttp3.v;
import okhttp3.w;
import okhttp3.z;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * buildUrl prefixes every endpoint with this base and /v1.
     */
    private static final String BASE_URL = "https://api.display-service.example";

    public static JSONObject getJson(String endpoint) throws IOException, JSONException {
        String url = buildUrl(endpoint);

        // Every request is built fresh and runs on its own new client.
        z request = new z.a_2()
                .a(url)
                .b();

        return executeForJson(request);
    }

    /**
     * Sends the token as a Bearer Authorization header.
     */
    public static JSONObject getJsonWithToken(String endpoint, String token) throws IOException, JSONException {
        String url = buildUrl(endpoint);

        z request = new z.a_2()
                .a(url)
                .a("Authorization", "Bearer " + token)
                .b();

        return executeForJson(request);
    }

    /**
     * Each map entry becomes one form field. A null map throws NullPointerException.
     */
    public static JSONObject postForm(String endpoint, String token, HashMap<String, String> formData) throws IOException, JSONException {
        String url = buildUrl(endpoint);

        v.a_2 formBuilder = new v.a_2()
                .a(v.e);

        for (Map.Entry<String, String> entry : formData.entrySet()) {
            formBuilder.a(entry.getKey(), entry.getValue());
        }

        z request = new z.a_2()
                .a(url)
                .a("Authorization", "Bearer " + token)
                .a(formBuilder.a())
                .b();

        return executeForJson(request);
    }

    public static JSONObject fetchJson(String endpoint, String apiKey) throws IOException, JSONException {
        String url = buildUrl(endpoint);

        z request = new z.a_2()
                .a(url)
                .a("Authorization", "Bearer " + apiKey)
                .a()
                .b();

        return executeForJson(request);
    }

    /**
     * Returns null instead of throwing when the response is unsuccessful or has no body. Callers
     * must check for null before reading.
     */
    public static BufferedInputStream openStream(String endpoint, String token) throws IOException {
        String url = buildUrl(endpoint);

        z request = new z.a_2()
                .a(url)
                .a("Authorization", "Bearer " + token)
                .b();

        w client = new w();
        ab response = client.a(request).a();
        ac body = response.f();

        if (response.c() && body != null) {
            InputStream stream = body.c();
            if (stream != null) {
                return new BufferedInputStream(stream);
            }
        }

        return null;
    }

    // ----------------------------------------------------------------
    // Private helpers
    // ----------------------------------------------------------------

    private static String buildUrl(String endpoint) {
        // %1s pads to a minimum width of 1, so it acts like %s. For example,
        // "screens/7/configuration" becomes BASE_URL/v1/screens/7/configuration.
        return String.format("%1s/v1/%2s", BASE_URL, endpoint);
    }

    /**
     * Returns null for an unsuccessful response or a missing body. A body that isn't a JSON object
     * throws JSONException.
     */
    private static JSONObject executeForJson(z request) throws IOException, JSONException {
        w client = new w();
        ab response = client.a(request).a();
        ac body = response.f();

        if (response.c() && body != null) {
            return new JSONObject(body.e());
        }

        return null;
    }
}
