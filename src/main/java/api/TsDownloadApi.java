package api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Downloads one HLS segment of a video from the transcoder CDN. Callers pass the segment's path
 * relative to the CDN's elastic-transcoder folder (an absolute URL also works).
 */
public interface TsDownloadApi {

    OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(50, TimeUnit.SECONDS).writeTimeout(50, TimeUnit.SECONDS).build();

    Retrofit client = new Retrofit.Builder().baseUrl("https://cdn.videoapp.example/elastic-transcoder/")
            .client(httpClient).build();

    @Streaming
    @GET
    Call<ResponseBody> download(@Url String path);
}
