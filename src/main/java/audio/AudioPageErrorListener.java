package audio;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvovik.dorvovik.bolo_new.ui.create_video.UseAudioPage;

import timber.log.Timber;

/**
 * Failed requests of the "use audio" page, by request:
 * 0 (report reasons): says they could not be loaded;
 * 1 (videos with the sound): loading is over and, with no videos yet, the error view shows;
 * 2 (sending a report): says it could not be sent.
 */
public class AudioPageErrorListener implements Response.ErrorListener {

    public final UseAudioPage page;
    public final int request;

    public AudioPageErrorListener(UseAudioPage page, int request) {
        this.page = page;
        this.request = request;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Timber.tag("UseAudioActivity").e("request %s failed: %s", request, String.valueOf(error));
        switch (request) {
            case 0:
                Toast.makeText(page, "Could not load the report reasons", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                page.loadingVideos = false;
                page.isPageLoading = false;
                page.progressGif.setVisibility(View.GONE);
                if (page.videos == null || page.videos.isEmpty()) {
                    page.errorLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                Toast.makeText(page, "Could not send the report", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
