/*
 * Sends form POSTs through one shared OkHttpClient with 15-second connect and read timeouts,
 * created by a synchronized lazy singleton. postFormRequest builds the body, adds userid, rewrites
 * the URL through serverUrl and enqueues the call. OkHttp's worker threads read the response, and
 * every outcome is handed to a main-thread Handler before any callback runs. Non-2xx codes and
 * body read errors reach requestFailure just as network errors do.
 */
package com.lz.localgamewywlx.utils.HTTPUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lz.localgamewywlx.utils.CacheUtis.SharedPreferencesUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts the app's forms to its server. Every request also carries the signed-in user's id as
 * "userid". Both callbacks run on the main thread, because the callers touch their views there.
 * <p>
 * The system property {@link #SERVER_PROPERTY}, when set (e.g. "http://127.0.0.1:8080"), replaces
 * the scheme and host of every URL; path and params are kept.
 */
public class HttpUtil {

    public static final String SERVER_PROPERTY = "wywlx.server";

    private static HttpUtil instance;

    private OkHttpClient mOkHttpClient;

    private Handler mHandler;

    public static synchronized HttpUtil getInstance() {

        if (instance == null) {

            instance = new HttpUtil();
        }

        return instance;
    }

    private HttpUtil() {

        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();

        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * @param params may be null
     * @param tag    tags the request when not empty
     * @param callBack may be null
     */
    public void postFormRequest(Context context, String url, Map<String, String> params,
                                String tag, final DataCallBack callBack) {

        FormBody.Builder builder = new FormBody.Builder();

        if (params != null) {

            for (Map.Entry<String, String> entry : params.entrySet()) {

                // A null value is sent as an empty string instead of being left out.
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }

        // Added after the caller's params; FormBody keeps duplicates, so a params entry named
        // userid would be sent alongside this one. When nobody is signed in it is "0".
        builder.add("userid", SharedPreferencesUtil.getInstance(context).getUserid());

        Request.Builder requestBuilder = new Request.Builder().url(serverUrl(url)).post(builder.build());

        if (tag != null && !tag.isEmpty()) {

            requestBuilder.tag(tag);
        }

        final Request request = requestBuilder.build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {

                // Network failures, including timeouts, arrive here on an OkHttp thread and are
                // forwarded to the main thread.
                deliverFailure(request, e, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) {

                final String body;

                try {

                    // A non-2xx status, e.g. 404, becomes IOException "HTTP 404" and takes the
                    // same failure path as a read error.
                    if (!response.isSuccessful()) {

                        throw new IOException("HTTP " + response.code());
                    }

                    // string reads the whole body into memory and can be called only once; a
                    // missing body becomes an empty string.
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {

                    deliverFailure(request, e, callBack);

                    return;
                } finally {

                    // finally closes the response on every path, including the early return after
                    // a failure.
                    response.close();
                }

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        if (callBack == null) {

                            return;
                        }

                        // An exception thrown by requestSuccess is printed and dropped, so it
                        // never reaches the main looper.
                        try {

                            callBack.requestSuccess(body);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void deliverFailure(final Request request, final IOException e, final DataCallBack callBack) {

        mHandler.post(new Runnable() {

            @Override
            public void run() {

                if (callBack != null) {

                    callBack.requestFailure(request, e);
                }
            }
        });
    }

    /**
     * The URL as written, or with the scheme and host of the server setting.
     */
    static String serverUrl(String url) {

        String server = System.getProperty(SERVER_PROPERTY, "");

        if (server.isEmpty()) {

            return url;
        }

        // HttpUrl.get throws IllegalArgumentException for a malformed server setting or URL, so
        // postFormRequest then throws on the calling thread.
        HttpUrl base = HttpUrl.get(server);

        // The port also comes from the server setting, which defaults to 80 for http or 443 for
        // https when it names none; path, query and fragment come from the original URL.
        return HttpUrl.get(url).newBuilder()
                .scheme(base.scheme()).host(base.host()).port(base.port())
                .build().toString();
    }

    /**
     * Marks the app's web pages so that the server can tell them from a browser.
     */
    public void setWebViewUserAgent(WebView webView) {

        WebSettings settings = webView.getSettings();

        // Appends " wywlx" to the current agent string, so calling this twice on one WebView
        // appends it twice.
        settings.setUserAgentString(settings.getUserAgentString() + " wywlx");
    }

    /**
     * For each request exactly one of these runs, always on the main thread, and only when a
     * callback was given.
     */
    public interface DataCallBack {

        void requestSuccess(String result) throws Exception;

        void requestFailure(Request request, IOException e);
    }
}
