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

        retrofitHttpClient = retrofit.create(RetrofitHttpClient.class);
    }

    private OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        // The system property telbelio.backend (scheme://host:port) points every request at
        // another server; unset, the hosts in the URLs stay.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                HttpUrl backend = HttpUrl.parse(System.getProperty("telbelio.backend", ""));
                if (backend == null) {
                    return chain.proceed(chain.request());
                }
                HttpUrl url = chain.request().url().newBuilder()
                        .scheme(backend.scheme()).host(backend.host()).port(backend.port()).build();
                return chain.proceed(chain.request().newBuilder().url(url).build());
            }
        });
        return builder.build();
    }

    //在访问SingletonHolder时创建单例
    private static class SingletonHolder {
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
