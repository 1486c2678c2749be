package api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

/**
 * Downloads one HLS segment of a Clips video from the transcoder's CDN folder; the path is the
 * segment's place under that folder, e.g. "abc/hls1000k/seg0.ts".
 */
public interface DownloadApi {

    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("https://cdn.shortvideo.example/elastic-transcoder/")
            .build();

    @Streaming
    @GET("{path}")
    Call<ResponseBody> downloadFile(@Path(value = "path", encoded = true) String path);
}
