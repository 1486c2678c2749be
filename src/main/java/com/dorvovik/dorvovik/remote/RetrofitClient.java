/*
 * Lazily builds one shared Retrofit instance with a scalars converter; the baseUrl of the first
 * call fixes it, and later calls get that same instance whatever URL they pass.
 */
package com.dorvovik.dorvovik.remote;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {

    private static Retrofit retrofitClient;

    public static Retrofit getClient(String baseUrl) {
        if (retrofitClient == null) {
            retrofitClient = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
        }

        return retrofitClient;
    }

}
