package com.taltanix.daijia.driver.zz29daijia.utils;

import com.taltanix.daijia.driver.zz29daijia.App;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    /** An API of the dispatch server, at the address App.getServer() names. */
    public static <T> T createApi(Class<T> api) {
        return new Retrofit.Builder()
                .baseUrl(App.me().getServer())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(api);
    }
}
