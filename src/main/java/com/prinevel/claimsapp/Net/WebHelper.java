/*
 * Runs every HTTP exchange of the services on a cached thread pool and hands the outcome back
 * through a Handler on the main looper. sendRequest builds the URL from getBaseUrl, opens the
 * connection with timeouts and an optional token header, and writes the JSON body. It then wraps a
 * JSON object answer under "jsonResponse", or passes an array answer separately. Any failure goes
 * through fail, which logs, dismisses the loader and alerts only for an Activity context before
 * calling requestDidFail. downloadFile takes the same route but saves the bytes to a file and
 * reports through FileDownloadInterface. buildType is shared state that picks both the server
 * address and whether anything is logged.
 */
package com.prinevel.claimsapp.Net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.util.IOUtils;
import com.prinevel.claimsapp.Enums.BuildType;
import com.prinevel.claimsapp.Enums.RequestType;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Helper.Logger;
import com.prinevel.claimsapp.Interfaces.FileDownloadInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the requests of the services off the main thread and answers on the main thread. The
 * server is System property "claims.server.url" when set, else the address of the build type.
 */
public class WebHelper {

    /**
     * One instance shared by all services, so buildType and the thread pool are common to every
     * request.
     */
    public static WebHelper sharedHelper = new WebHelper();

    private static final String PRODUCTION_URL = "https://claims.prinevel.example";
    private static final String DEVELOPMENT_URL = "https://claims-dev.prinevel.example";
    private static final String CONNECTION_MESSAGE = "Sorry! Unable to reach the server. Please check your internet connection and try again.";
    private static final String UNREADABLE_MESSAGE = "Sorry! The server's answer could not be read. Please try again.";

    /**
     * Read by Logger: only DEVELOPMENT builds write the log.
     */
    public BuildType buildType = BuildType.PRODUCTION;

    /**
     * Cached pool: concurrent requests each get a thread, so their callbacks may arrive in any
     * order.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    public void setBuildType(BuildType buildType) {
        this.buildType = buildType;
    }

    /**
     * The property is read on every call, so changing it redirects the very next request without
     * rebuilding anything.
     */
    String getBaseUrl() {
        String url = System.getProperty("claims.server.url");
        if (url == null || url.length() == 0)
            url = buildType == BuildType.DEVELOPMENT ? DEVELOPMENT_URL : PRODUCTION_URL;
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Body from alternating keys and values; a null value is sent as JSON null.
     */
    static JSONObject body(Object... keysAndValues) {
        // Pairs are read two at a time; an odd final key without a value is dropped, and a
        // repeated key keeps its later value.
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return new JSONObject(map);
    }

    /**
     * path includes the query. With tokenPrefs the stored token goes in the Authorization header.
     * body null sends no body. callback may be null.
     */
    void sendRequest(final Context context, final RequestType requestType, final String method, final String path,
                     final JSONObject body, final SharedPreferences tokenPrefs, final WebHelperResponseInterface callback) {
        // The URL is fixed on the caller's thread, so a later property change does not affect a
        // request already queued.
        final String url = getBaseUrl() + path;
        log("Request " + requestType + ": " + method + " " + url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = open(method, url, tokenPrefs);
                    // The body must be written before getResponseCode, which sends the request and
                    // waits for the answer.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.toString().getBytes("UTF-8"));
                        out.close();
                    }
                    int status = connection.getResponseCode();
                    // Any status outside 200–299 fails; the error body, possibly empty, is mined
                    // for a server message.
                    if (status < 200 || status >= 300) {
                        fail(context, requestType, status, failureMessage(status, read(connection.getErrorStream())), callback);
                        return;
                    }
                    // Trimmed so leading whitespace cannot hide the "[" that marks an array
                    // answer.
                    String text = new String(read(connection.getInputStream()), "UTF-8").trim();
                    final CCJSONObject response;
                    final CCJSONArray responseArray;
                    // For an array answer the object is empty and the data rides in responseArray,
                    // so callers must check which one they were given.
                    if (text.startsWith("[")) {
                        response = new CCJSONObject();
                        responseArray = new CCJSONArray(new JSONArray(text));
                    } else {
                        // An empty body still succeeds, e.g. "" yields {"jsonResponse":{}}.
                        JSONObject jsonResponse = text.length() == 0 ? new JSONObject() : new JSONObject(text);
                        JSONObject outer = new JSONObject();
                        outer.put("jsonResponse", jsonResponse);
                        if (requestType == RequestType.Token)
                            outer.put("isTokenCall", true);
                        if (requestType == RequestType.ClaimsQueue)
                            outer.put("ShowSurvey", jsonResponse.optBoolean("ShowSurvey", false));
                        response = new CCJSONObject(outer);
                        responseArray = new CCJSONArray();
                    }
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only an Activity context has a progress dialog to dismiss.
                            if (context instanceof Activity)
                                Helper.sharedHelper().dismissProgressDialog();
                            if (callback != null)
                                callback.requestDidFinish(response, responseArray);
                        }
                    });
                } catch (Exception e) {
                    // Reached by connection errors and by JSON parse errors; the latter get the
                    // unreadable message, and status 0 in the log marks that no HTTP failure was
                    // seen.
                    logException(e);
                    fail(context, requestType, 0, e instanceof JSONException ? UNREADABLE_MESSAGE : CONNECTION_MESSAGE, callback);
                } finally {
                    // Runs after the early return for error statuses as well, so every connection
                    // is released.
                    if (connection != null)
                        connection.disconnect();
                }
            }
        });
    }

    /**
     * GETs path into directory/fileName plus the extension of the answer's content type. On failure
     * the caller tells the user (the receipt screen has its own alert).
     */
    void downloadFile(final String path, final SharedPreferences tokenPrefs,
                      final File directory, final String fileName, final FileDownloadInterface callback) {
        final String url = getBaseUrl() + path;
        // Downloads log under RequestType.Other, since they have no request type of their own.
        log("Request " + RequestType.Other + ": GET " + url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = open("GET", url, tokenPrefs);
                    int status = connection.getResponseCode();
                    // Only a 2xx answer writes a file; any other status or exception falls through
                    // to downloadDidFail.
                    if (status >= 200 && status < 300) {
                        byte[] data = read(connection.getInputStream());
                        directory.mkdirs();
                        // e.g. fileName "receipt" with type "application/pdf" becomes receipt.pdf;
                        // an unknown type adds no extension.
                        final File file = new File(directory, fileName + extension(connection.getContentType()));
                        FileOutputStream out = new FileOutputStream(file);
                        out.write(data);
                        out.close();
                        onMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Helper.sharedHelper().dismissProgressDialog();
                                callback.downloadDidFinish(file);
                            }
                        });
                        // Skips the failure post below; every other path reaches it.
                        return;
                    }
                    log("Request " + RequestType.Other + " failed (" + status + "): " + failureMessage(status, read(connection.getErrorStream())));
                } catch (Exception e) {
                    logException(e);
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.sharedHelper().dismissProgressDialog();
                        // The callback is called without a null check here, unlike sendRequest,
                        // and receives the full URL that failed.
                        callback.downloadDidFail(url);
                    }
                });
            }
        });
    }

    private HttpURLConnection open(String method, String url, SharedPreferences tokenPrefs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // 15 seconds to connect and 60 to read; a timeout surfaces as an exception, so the caller
        // treats it as a connection failure.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("Accept", "application/json");
        if (tokenPrefs != null) {
            // The stored value is used as the whole header value; a null or empty token sends no
            // header.
            String token = Helper.sharedHelper().getToken(tokenPrefs);
            if (token != null && token.length() > 0)
                connection.setRequestProperty("Authorization", token);
        }
        return connection;
    }

    /**
     * Tells an activity's user why (the version check and the survey tell their own), dismisses the
     * loader and calls requestDidFail. A Service context gets no dialogs.
     */
    private void fail(final Context context, final RequestType requestType, int status, final String message,
                      final WebHelperResponseInterface callback) {
        // status is 0 when an exception, not an HTTP answer, caused the failure.
        log("Request " + requestType + " failed (" + status + "): " + message);
        onMainThread(new Runnable() {
            @Override
            public void run() {
                // A Service context still gets requestDidFail, only without dialogs.
                if (context instanceof Activity) {
                    Helper.sharedHelper().dismissProgressDialog();
                    if (requestType != RequestType.AppVersionCheck && requestType != RequestType.Survey)
                        Helper.sharedHelper().showAlert(context, message);
                }
                if (callback != null)
                    callback.requestDidFail();
            }
        });
    }

    /**
     * The server's "Message" when its error body has one.
     */
    private String failureMessage(int status, byte[] errorBody) {
        try {
            // An empty or non-JSON body throws here and is swallowed, falling back to the messages
            // below.
            String message = new JSONObject(new String(errorBody, "UTF-8")).optString("Message", "");
            if (message.length() > 0)
                return message;
        } catch (Exception ignored) {
        }
        // e.g. status 500 with no usable body gives "Sorry! An error has occurred (500). Please
        // try again.".
        if (status == 401)
            return "Sorry! Your session has expired. Please log in again!";
        return "Sorry! An error has occurred (" + status + "). Please try again.";
    }

    private String extension(String contentType) {
        if (contentType == null)
            return "";
        // Prefix tests let parameters such as "; charset=..." follow the type; matching is
        // case-sensitive.
        if (contentType.startsWith("application/pdf"))
            return ".pdf";
        if (contentType.startsWith("image/png"))
            return ".png";
        if (contentType.startsWith("image/jpeg"))
            return ".jpg";
        return "";
    }

    /**
     * An error answer may have no body (null stream).
     */
    private static byte[] read(InputStream in) throws IOException {
        // The empty array then fails JSON parsing in failureMessage, which picks the fallback
        // text.
        return in == null ? new byte[0] : IOUtils.readInputStreamFully(in);
    }

    private void onMainThread(Runnable runnable) {
        // Posts to the main looper, so callbacks run after the current main-thread work in the
        // order they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void log(String message) {
        // Logging is skipped entirely unless the build type is DEVELOPMENT.
        if (buildType == BuildType.DEVELOPMENT)
            Logger.sharedInstance().writeLog(message);
    }

    private void logException(Exception e) {
        if (buildType == BuildType.DEVELOPMENT) {
            Logger.sharedInstance().writeLog(e.toString());
            Logger.sharedInstance().writeLog(e);
        }
    }
}
