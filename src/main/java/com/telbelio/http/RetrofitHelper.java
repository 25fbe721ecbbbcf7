package com.telbelio.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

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
