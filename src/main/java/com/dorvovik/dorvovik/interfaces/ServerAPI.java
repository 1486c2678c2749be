/*
 * Retrofit API that fetches a file as a raw response body, using one OkHttp client shared through
 * interface constants.
 */
package com.dorvovik.dorvovik.interfaces;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ServerAPI {

    OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(50, TimeUnit.SECONDS).writeTimeout(50, TimeUnit.SECONDS).build();

    /**
     * Gson conversion is registered, but the download call returns an unconverted ResponseBody.
     */
    Retrofit retrofit = new Retrofit.Builder().baseUrl("https://media-cdn.example/elastic-transcoder/")
            .client(okHttpClient).addConverterFactory(GsonConverterFactory.create()).build();

    @GET()
    Call<ResponseBody>downlload(@Url String fileURL);
}
