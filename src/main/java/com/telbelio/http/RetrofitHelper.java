/*
 * Builds one shared Retrofit service interface over OkHttp, using Gson for bodies and RxJava for
 * call results. The instance is created lazily through a holder class the first time
 * getRetrofitHttpClientInstance is called. Every request passes through an interceptor that can
 * redirect it to another backend through toBackend.
 */
package com.telbelio.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {

    /**
     * In seconds, and applied only as the connect timeout.
     */
    private static final int DEFAULT_TIMEOUT = 5;

    private Retrofit retrofit;
    private RetrofitHttpClient retrofitHttpClient;


    //构造方法私有
    private RetrofitHelper() {

        retrofit = new Retrofit.Builder()
                .client(getOkHttpClient())
                //JSON数据的序列化
                .addConverterFactory(GsonConverterFactory.create())
                //RxJava的回调的适配器
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(HttpUrls.BASE_URL)
                .build();

        // The service proxy is created once and reused for every call.
        retrofitHttpClient = retrofit.create(RetrofitHttpClient.class);
    }

    private OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The request is rebuilt around the rewritten URL; its method, headers and body
                // are kept.
                return chain.proceed(chain.request().newBuilder().url(toBackend(chain.request().url())).build());
            }
        });
        return builder.build();
    }

    /**
     * The system property telbelio.backend (scheme://host:port) points the url at another
     * server; unset, the url's host stays.
     */
    public static HttpUrl toBackend(HttpUrl url) {
        // The property is read on every request, so setting it later affects later requests. Unset
        // or unparseable, HttpUrl.parse returns null and the URL is left alone.
        HttpUrl backend = HttpUrl.parse(System.getProperty("telbelio.backend", ""));
        if (backend == null) {
            return url;
        }
        // Only scheme, host and port are replaced; path and query stay. A backend given without a
        // port gets its scheme's default, such as 80 for http.
        return url.newBuilder().scheme(backend.scheme()).host(backend.host()).port(backend.port()).build();
    }

    //在访问SingletonHolder时创建单例
    private static class SingletonHolder {
        /**
         * The JVM initializes this holder class on first access to INSTANCE, so the helper is
         * built once, and lazily, without locking.
         */
        private static final RetrofitHelper INSTANCE = new RetrofitHelper();
    }

    //获取单例
    private static RetrofitHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static RetrofitHttpClient getRetrofitHttpClientInstance() {
        return getInstance().retrofitHttpClient;
    }


}
