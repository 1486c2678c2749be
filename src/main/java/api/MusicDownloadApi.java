package api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Downloads of the music library's tracks from the media storage host. {@link #client} is the
 * Retrofit client for that host; {@code client.create(MusicDownloadApi.class)} gives the service. The
 * path is relative to the host (callers strip the host from a track's URL).
 */
public interface MusicDownloadApi {

    String STORAGE_HOST = "https://storage-host.example/";

    Retrofit client = new Retrofit.Builder().baseUrl(STORAGE_HOST).build();

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String path);
}
