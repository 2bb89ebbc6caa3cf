/*
 * Retrofit interface that posts the driver's position to the dispatch server as a form.
 */
package com.taltanix.daijia.driver.zz29daijia.http;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * The relative path is joined to Retrofit's base URL, which must end in "/"; lng and lat are
     * boxed, and a null one is left out of the form.
     */
    @FormUrlEncoded
    @POST("api/v1/updateEmployLocation")
    Call<EmBaseBody> updateEmployLocation(@Field("employToken") String employToken,
                                          @Field("lng") Double lng, @Field("lat") Double lat,
                                          @Field("speed") double speed, @Field("direction") double direction,
                                          @Field("altitude") double altitude);
}
