/*
 * Retrofit endpoints that each post one multipart file part, a profile image or a video, to paths
 * resolved against the client's base URL, and map replies to ResponseBodyBolo.
 */
package com.dorvovik.dorvovik.remote;

import com.dorvovik.dorvovik.data.ResponseBodyBolo;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface IUploadAPI {

    @Multipart
    @POST("upload_profile_image")
    Call<ResponseBodyBolo> uploadFile(@Part MultipartBody.Part file);

    @Multipart
    @POST("upload_video_to_s3_for_app/")
    Call<ResponseBodyBolo> uploadVideoFile(@Part MultipartBody.Part file);
}
