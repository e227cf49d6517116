/*
 * Sends HTTP requests with HttpURLConnection and turns failures into exceptions whose message is a
 * small JSON object with a server_response code. Callers use fetch for the response body or
 * request for the Set-Cookie header. Both go through get, which calls execute and rethrows its
 * checked exceptions unchecked. setActivity has to come first, because execute checks network
 * availability against that stored activity. The class also loads a native library whose methods
 * supply the identifiers the service subclasses put into their URLs.
 */
package com.zensalor.checkit.api;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.exception.ApiException;
import com.zensalor.checkit.util.DeviceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONObject;

public class API {

    protected static MainActivity activity;

    public static String baseUrl = "https://www.service.example/TankmixWS/tankmix.asmx";
    public static String platform = "Android";

    static {
        // Runs on first initialization of the class; if the library cannot be loaded, that
        // initialization fails and the native methods below cannot be used.
        System.loadLibrary("keys");
    }

    public static native String getPasscode();

    public static native String getAppcode();

    public static native String getCompanyId();

    public enum BodyFormat {
        X_WWW, JSON, FORM_DATA, XML
    }

    // Ignores the given parameters, headers and format and only fetches the Set-Cookie header.
    public static String request(String baseUrl, HashMap<String, Object> parameters, HashMap<String, String> headers, BodyFormat bodyFormat) {
        return get(baseUrl, new HashMap<String, Object>(), new HashMap<String, String>(), BodyFormat.JSON, true);
    }

    private static String execute(String url, final HashMap<String, Object> parameters, HashMap<String, String> headers, BodyFormat bodyFormat, String method, boolean cookie) throws Exception {
        // Code 99 marks a request refused before any connection because no network is reported.
        if (!DeviceUtils.isNetworkAvailable(activity)) {
            throw new ApiException("{\"server_response\":99}");
        }

        HttpURLConnection conn = null;

        InputStream stream;
        String response = null;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);

            // Only methods other than GET and DELETE send a body; for those two, the parameters
            // are built but never sent, so their query must already be in the URL.
            if (!method.equals("GET") && !method.equals("DELETE")) {
                conn.setDoOutput(true);
            }

            for (String key : headers.keySet()) {
                String value = headers.get(key);
                conn.setRequestProperty(key, value);
            }

            // 20 seconds each; when a timeout expires it surfaces as SocketTimeoutException and
            // becomes code 101 below.
            conn.setReadTimeout(20000 /* milliseconds */);
            conn.setConnectTimeout(20000 /* milliseconds */);

            String urlParameters = "";

            // With no parameters, or with the XML or FORM_DATA formats, the body stays an empty
            // string.
            if (parameters.size() > 0) {
                if (bodyFormat == BodyFormat.X_WWW) {
                    for (String key : parameters.keySet()) {
                        // Values must be Strings here or the cast fails. For example, {a:"1", b:"x
                        // y"} becomes a=1&b=x+y once the trailing & is cut off, with pairs in the
                        // map's iteration order.
                        String value = (String) parameters.get(key);

                        urlParameters += URLEncoder.encode(key, "UTF-8");
                        urlParameters += "=";
                        urlParameters += URLEncoder.encode(value, "UTF-8");
                        urlParameters += "&";
                    }
                    urlParameters = urlParameters.substring(0, urlParameters.length() - 1);
                } else if (bodyFormat == BodyFormat.JSON) {
                    JSONObject obj = new JSONObject("{}");

                    for (String key : parameters.keySet()) {
                        Object value = parameters.get(key);

                        obj.put(key, value);
                    }

                    urlParameters = obj.toString();
                }
            }

            DeviceUtils.log("Sending request \n" + urlParameters);

            conn.connect();

            if (!method.equals("GET") && !method.equals("DELETE")) {
                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                writer.write(urlParameters);
                writer.flush();
            }

            // Cookie mode returns only the Set-Cookie header, which is null when the server sends
            // none, and never reads the body.
            if (cookie) {
                response = conn.getHeaderField("Set-Cookie");
            } else {
                stream = conn.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")), 8);
                String line;

                // Lines are joined without separators, and an empty body yields null.
                response = reader.readLine();

                while ((line = reader.readLine()) != null) {
                    response += line;
                }
            }

            return response;
        } catch (SocketTimeoutException e) {
            throw new IOException("{\"server_response\":101}");
        } catch (InterruptedIOException e) {
            throw new InterruptedIOException("interrupt");
        } catch (IOException e) {
            DeviceUtils.logException(e);

            String error = e.getMessage();

            try {
                // For an HTTP error status, the first line of the error body is used: its "error"
                // field if it is JSON, otherwise the line with its quotes removed. For example,
                // status 404 with body Not found gives {"server_response":404, "error":"Not
                // found"}.
                stream = conn.getErrorStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")), 8);
                response = reader.readLine();

                if (response != null) {
                    try {
                        response = new JSONObject(response).getString("error");
                    } catch (Exception notJson) {
                        response = response.replace("\"", "");
                    }
                }

                try {
                    JSONObject errorObject = new JSONObject(response);

                    errorObject.put("server_response", conn.getResponseCode());
                    error = errorObject.toString();
                } catch (Exception notJson) {
                    error = "{\"server_response\":" + conn.getResponseCode() + ", \"error\":\"" + response + "\"}";
                }

                // Thrown inside this try so the catch below sees it; its message contains
                // server_response, so it is rethrown unchanged.
                throw new IOException(error);
            } catch (Exception failure) {
                // Other failures become code 101, and a failure with no message makes contains
                // throw NullPointerException, which maps to code 400.
                try {
                    if (failure.getMessage().contains("server_response")) {
                        throw failure;
                    } else {
                        error = "{\"server_response\":101}";
                        throw new IOException("{\"server_response\":101}");
                    }
                } catch (NullPointerException noMessage) {
                    error = "{\"server_response\":400}";
                    throw new IOException("{\"server_response\":400}");
                }
            } finally {
                DeviceUtils.log(error);
            }
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    public static String get(String url, HashMap<String, Object> parameters, HashMap<String, String> headers, BodyFormat bodyFormat, boolean cookie) {
        try {
            return execute(url, parameters, headers, bodyFormat, "GET", cookie);
        } catch (Exception e) {
            // sneakyThrow throws before it returns, so the original checked exception reaches the
            // caller unchanged even though get declares none.
            throw sneakyThrow(e);
        }
    }

    public static void setActivity(MainActivity ctx) {
        activity = ctx;
    }

    public static String fetch(String url, HashMap<String, Object> parameters, HashMap<String, String> headers, BodyFormat bodyFormat) {
        return get(url, parameters, headers, bodyFormat, false);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so this compiles without a throws clause and rethrows the same
        // object; the RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
