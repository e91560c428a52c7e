/*
 * Builds Retrofit services for a given base URL, using the JSON paths in IApiRequest, with every
 * client from one LoadApi instance sharing a single cookie store, so cookies received by one
 * service are sent by the others. The constructor attaches an accept-all policy and the cookie jar
 * before any client is built. Each createRetrofitService call makes a new OkHttp client and
 * overwrites the retrofit field.
 */
package isi.technology.navigator.API;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoadApi {
    private Retrofit retrofit;
    private CookieManager cookieManager = new CookieManager();
    private JavaNetCookieJar javaNetCookieJar;

    public LoadApi() {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        javaNetCookieJar = new JavaNetCookieJar(cookieManager);
    }

    public Retrofit createRetrofitService(String url) {
        Dispatcher dispatcher = new Dispatcher();
        // Allows one enqueued call in flight per built client; later enqueued calls wait in this
        // dispatcher's queue.
        dispatcher.setMaxRequests(1);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(javaNetCookieJar)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .dispatcher(dispatcher)
                .build();
        // The Z pattern reads numeric offsets such as +0000; a date string with another offset
        // form fails to parse.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
        retrofit = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create(gson)).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(okHttpClient).build();
        return retrofit;
    }
}
