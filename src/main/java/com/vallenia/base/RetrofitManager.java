/*
 * Builds Retrofit API services and OkHttp client builders, each with a 100 MB disk cache. The two
 * no-argument builders differ only in timeouts (20/25 s versus 300 s) and share the appCache
 * directory and MyInterceptor. The Application variant uses the HttpCache directory and a cache
 * interceptor that rewrites Cache-Control according to network state. Builders are returned
 * unbuilt, so callers can add settings before build() and then pass the client to
 * createApiService.
 */
package com.vallenia.base;

import android.app.Application;

import com.vallenia.App;
import com.vallenia.request.MyInterceptor;
import com.vallenia.utils.MyUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    private static final String CACHE_CONTROL_AGE = "public, max-age=5";//有网络时的缓存时间
    private static final String CACHE_CONTROL_CACHE = "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 2;//无网络时 设置超时为两天  max-stale=172800
    private static final long CACHE_STALE_SEC = 60 * 60 * 24 * 2;//两天  172800秒

    /**
     * Responses are parsed with Gson, and service methods may return RxJava 2 types; Retrofit
     * rejects a base URL whose path does not end in '/'.
     */
    public static <T> T createApiService(Class<T> clz, String httpUrl, OkHttpClient okClient) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(httpUrl)
                .client(okClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(clz);
    }

    public static OkHttpClient.Builder createOkHttpClientBuilder() {
        File cacheDir = new File(App.getApp().getApplicationContext().getCacheDir(), "appCache");
        Cache cache = new Cache(cacheDir, 100 * 1024 * 1024);//100兆缓存

        return new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .writeTimeout(25, TimeUnit.SECONDS)
                .addInterceptor(new MyInterceptor());//添加拦截器

    }
    public static OkHttpClient.Builder createOkHttpClientBuilderNoTime() {
        File cacheDir = new File(App.getApp().getApplicationContext().getCacheDir(), "appCache");
        Cache cache = new Cache(cacheDir, 100 * 1024 * 1024);//100兆缓存

        return new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .addInterceptor(new MyInterceptor());//添加拦截器

    }

    public static OkHttpClient.Builder createOkHttpClientBuilder(Application application) {

        //设置 请求的缓存的大小跟位置
        File cacheFile = new File(application.getCacheDir(), "HttpCache"); //文件夹
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 100); //100Mb


        /**
         * 缓存拦截器：无网络时从缓存读取，并改写响应的缓存首部
         */

        Interceptor cacheInterceptor = chain -> {
            Request request = chain.request();

            boolean networkAvailable = MyUtils.isNetworkAvailable();
            // Offline, the request accepts a cached copy up to 30 days past its freshness (max-age
            // 60 s), so a response cached two days earlier can still be served instead of the call
            // failing.
            if (!networkAvailable) {

                //网络端口添加缓存控制
                CacheControl.Builder cacheControlBuilder = new CacheControl.Builder();
                cacheControlBuilder.maxAge(60, TimeUnit.SECONDS);
                cacheControlBuilder.maxStale(30, TimeUnit.DAYS);
                CacheControl cacheControl = cacheControlBuilder.build();

                //缓存端口添加缓存控制
                request = request.newBuilder()
                        .cacheControl(cacheControl)
                        .build();

            }
            Response response = chain.proceed(request);
            // Because the same interceptor also runs as a network interceptor, the rewritten
            // header is what the cache stores, so an online response counts as fresh for 5
            // seconds.
            String cacheControl = getCacheControl(networkAvailable);
            return response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", cacheControl)
                    .build();
        };

        // Registered twice: the application pass sees every call, including cache hits, while the
        // network pass sees only calls that reach the server; each pass checks connectivity on its
        // own.
        return new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .writeTimeout(25, TimeUnit.SECONDS)
                .addInterceptor(cacheInterceptor)    //缓存拦截
                .addNetworkInterceptor(cacheInterceptor);//缓存拦截

    }

    private static Response proceedTimed(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        System.nanoTime();
        Response response = chain.proceed(request);
        System.nanoTime();
        return response;
    }

    //获取缓存控制首部
    private static String getCacheControl(boolean netAvailable) {
        String cacheControl;
        // Picks the response header: a 5-second max-age when online, or only-if-cached allowing
        // two days of staleness when offline.
        if (netAvailable) {
            cacheControl = CACHE_CONTROL_AGE;
        } else {
            cacheControl = CACHE_CONTROL_CACHE;
        }
        return cacheControl;
    }
}
