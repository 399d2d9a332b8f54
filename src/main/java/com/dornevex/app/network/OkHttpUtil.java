/*
 * Sends form-encoded POST requests through one shared OkHttp client. It parses the JSON reply into
 * the type argument declared by the caller's ResultCallback, and posts either onResponse or
 * onError to the main thread. A non-2xx status, a network failure and a parse failure all end in
 * onError, so exactly one of the two callbacks runs per request.
 */
package com.dornevex.app.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 表单 POST 请求，返回的 JSON 按回调的类型参数解析，结果在主线程回调
 */
public class OkHttpUtil {

    /**
     * Shared by all requests so that connections and threads are pooled.
     */
    private static final OkHttpClient mClient = new OkHttpClient();
    private static final Gson mGson = new Gson();

    public static <T> void postDataAsync(String url, final ResultCallback<T> callback, Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        // params must be non-null. An entry with a null value is left out of the form entirely
        // rather than sent as an empty field.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            //跳过空值
            if (entry.getValue() != null) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        final Request request = new Request.Builder().url(url).post(builder.build()).build();
        // OkHttp calls onFailure and onResponse on its own worker thread, which is why both paths
        // post back to the main Looper.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Turning a bad status into an exception sends it through the same catch and
                    // onError path as parse errors.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // callback.mType carries the full generic type, so a type such as List<Item>
                    // is parsed correctly. Malformed JSON throws and is caught below.
                    final T result = mGson.fromJson(response.body().string(), callback.mType);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (Exception e) {
                    sendError(request, e, callback);
                } finally {
                    // Closed on every path, including after an error, so the connection is
                    // returned to the pool.
                    response.close();
                }
            }
        });
    }

    /**
     * Keeps the failed Request so the caller can tell which call failed.
     */
    private static void sendError(final Request request, final Exception e, final ResultCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    public static abstract class ResultCallback<T> {

        Type mType;

        public ResultCallback() {
            //取匿名子类的类型参数
            Type superclass = getClass().getGenericSuperclass();
            // The cast works only when the object is an anonymous or named subclass that fixes T,
            // e.g. new ResultCallback<User>() {...}. A raw subclass would make this line throw
            // ClassCastException.
            mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
