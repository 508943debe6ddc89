/*
 * Static helpers that turn RequestParams into OkHttp requests for the backend: form posts, one
 * multipart upload, and GETs with query strings. Every request goes through send, which enqueues
 * it on one shared client and posts the outcome to the main looper. Network failures and non-2xx
 * answers both reach onFailure as an OkHttpException with a code and message. Only 2xx answers
 * reach onSuccess, with the raw body text.
 */
package com.elvivio.zjt.net;

import android.os.Handler;
import android.os.Looper;

import com.elvivio.zjt.common.InterfaceFinals;
import com.elvivio.zjt.net.intface.ResponseCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The backend API calls, on OkHttp. Each answer reaches its callback on the main thread.
 */
public class HttpRequestServer {
    /**
     * A single client for all calls, so connections and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * OkHttp calls back on its own threads; this handler moves every callback to the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void getUpdateZjtAppIDApi(RequestParams params, ResponseCallback callback) {
        post(InterfaceFinals.UPDATE_ZJT_APP_ID, params, callback);
    }

    /** Uploads the files as "file" parts with the params as text fields. */
    public static void postMultipartApi(RequestParams params, List<File> files, ResponseCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Text fields come first, in the order they were put, and the files follow.
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            body.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (File file : files) {
            // Every file uses the part name "file", so the server gets them all under one key.
            body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        send(new Request.Builder().url(InterfaceFinals.CHECK_AND_SAVE_VOCAL).post(body.build()).build(), callback);
    }

    public static void getAppUserDetails(RequestParams params, ResponseCallback callback) {
        HttpUrl.Builder url = HttpUrl.get(InterfaceFinals.APP_USER_DETAILS).newBuilder();
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            // addQueryParameter encodes each key and value; for example, a space becomes %20.
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        send(new Request.Builder().url(url.build()).get().build(), callback);
    }

    public static void postAppLog(RequestParams params, ResponseCallback callback) {
        post(InterfaceFinals.APP_LOG, params, callback);
    }

    /** The newest version of the app. */
    public static void getVersion(ResponseCallback callback) {
        send(new Request.Builder().url(InterfaceFinals.APP_VERSION).get().build(), callback);
    }

    private static void post(String url, RequestParams params, ResponseCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        send(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    private static void send(Request request, final ResponseCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, new OkHttpException(OkHttpException.NETWORK_ERROR, "网络连接失败"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the body on the OkHttp thread, so the text is kept in
                // a final local for the main-thread callback.
                final String body = response.body().string();
                if (!response.isSuccessful()) {
                    // The message carries the status code and body, for example "HTTP 500 ..."
                    // with OTHER_ERROR.
                    fail(callback, new OkHttpException(OkHttpException.OTHER_ERROR, "HTTP " + response.code() + " " + body));
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(body);
                    }
                });
            }
        });
    }

    /**
     * Failures are posted to the main thread too, so callers may touch the UI in either callback.
     */
    private static void fail(final ResponseCallback callback, final OkHttpException exception) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(exception);
            }
        });
    }
}
