/*
 * Builds each ApiService lazily with Gson conversion, RxJava2 call adapters, a 10 s connect
 * timeout and a 20 s read timeout, then reuses it.
 */
package com.seldeno.next.api;

import android.util.SparseArray;

import com.seldeno.next.R;
import com.seldeno.next.util.AppContext;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求入口，按 hostType 缓存 ApiService；4099 为应用后台，地址取自 R.string.api_base_url。
 */
public class Api {
    private static final SparseArray<ApiService> sServices = new SparseArray<>();

    /**
     * Synchronized so two threads cannot both find the slot empty and build separate services.
     */
    public static synchronized ApiService getDefault(int hostType) {
        ApiService service = sServices.get(hostType);
        if (service == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            service = new Retrofit.Builder()
                    .baseUrl(AppContext.getString(R.string.api_base_url))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            sServices.put(hostType, service);
        }
        return service;
    }

    /**
     * Every ApiService method takes this value as its Cache-Control header.
     */
    public static String getCacheControl() {
        return "no-cache";
    }
}
