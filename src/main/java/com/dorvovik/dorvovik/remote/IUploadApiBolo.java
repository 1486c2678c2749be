/*
 * Retrofit endpoints that each post one multipart file part, a video or an audio file, to upload
 * paths relative to the base URL, and map each reply to ResponseBodyBolo.
 */
package com.dorvovik.dorvovik.remote;

import com.dorvovik.dorvovik.data.ResponseBodyBolo;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface IUploadApiBolo {

    @Multipart
    @POST("upload_video_to_s3/")
    Call<ResponseBodyBolo> uploadFile(@Part MultipartBody.Part file);

    @Multipart
    @POST("upload_audio_to_s3/")
    Call<ResponseBodyBolo> uploadAudioFile(@Part MultipartBody.Part file);
}
