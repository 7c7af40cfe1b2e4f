/*
 * Lazily builds and caches two MyApi services on the same BASE_URL that differ only in the OkHttp
 * client builder; later calls return the cached instance.
 */
package com.vallenia.retrofitService;

import com.vallenia.base.RetrofitManager;

public class ApiManage {
    private static MyApi mLoginApi;
    private static MyApi upFileApi;

    public static MyApi getApi() {
        if (mLoginApi != null) {
            return mLoginApi;
        } else {
            // Both getters lock on MyApi.class, so their creations never run at the same time.
            synchronized (MyApi.class) {
                mLoginApi = RetrofitManager.createApiService(MyApi.class, MyApi.BASE_URL, RetrofitManager.createOkHttpClientBuilder().build());
            }
            return mLoginApi;
        }
    }

    public static MyApi getApi2() {
        if (upFileApi != null) {
            return upFileApi;
        } else {
            synchronized (MyApi.class) {
                upFileApi = RetrofitManager.createApiService(MyApi.class, MyApi.BASE_URL, RetrofitManager.createOkHttpClientBuilderNoTime().build());
            }
            return upFileApi;
        }
    }

}
