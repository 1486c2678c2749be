package api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

/**
 * Downloads one HLS segment of a feed video from the transcoder's CDN folder; the path is the
 * segment's place under that folder, e.g. "abc/hls/hls1000k/seg0.ts".
 */
public interface SegmentApi {

    Retrofit RETROFIT = new Retrofit.Builder()
            .baseUrl("https://media.cdn.example/elastic-transcoder/")
            .build();

    @Streaming
    @GET("{path}")
    Call<ResponseBody> downloadSegment(@Path(value = "path", encoded = true) String path);
}
