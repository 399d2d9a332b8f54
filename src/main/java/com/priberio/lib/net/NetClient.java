/*
 * Builds Retrofit services that share one OkHttp client. Each service posts any object as JSON to
 * a path relative to the environment's base URL and emits the raw HTTP response as an RxJava2
 * Observable.
 */
package com.priberio.lib.net;

import com.priberio.lib.net.environment.NetEnvironment;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit + RxJava2 网络请求
 */
public class NetClient {

    /**
     * Every service created by this NetClient instance reuses this client and its connection pool.
     */
    private final OkHttpClient mClient = new OkHttpClient();

    public NetClient() {
    }

    /**
     * A new Retrofit is built on each call. Retrofit rejects a base URL that does not end with "/"
     * by throwing IllegalArgumentException.
     */
    public ApiService create(NetEnvironment environment) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(environment.getBaseUrl())
                .client(mClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(ApiService.class);
    }

    public interface ApiService {

        /**
         * 以 JSON 提交 body，path 相对于服务器地址
         */
        @POST
        Observable<Response<ResponseBody>> post(@Url String path, @Body Object body);
    }
}
