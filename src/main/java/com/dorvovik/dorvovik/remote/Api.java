/*
 * Retrofit GET that streams the body from a full URL given per call, so the body is not buffered
 * whole.
 */
package com.dorvovik.dorvovik.remote;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface Api {

    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
}
