/*
 * Retrofit hands the reply to onResponse, which checks it and passes the body to a new thread
 * where save streams it into the cache file. The result goes back to the UI thread. On success,
 * dismissDialog closes the progress dialog before page.loadAudio reads the saved file. Each
 * failure ends in fail, which closes the dialog and shows a toast: an unsuccessful status, a null
 * body, a network error in onFailure, or a write error.
 */
package audiocrop;

import android.widget.Toast;

import com.dorvovik.dorvovik.video_edit.AudioCropPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Download of a library track for the crop screen: the body is written to page.audioFile (the
 * track's place in the audio cache) off the main thread, then the track is loaded. A failed
 * download closes the dialog and says so.
 */
public class DownloadCallback implements Callback<ResponseBody> {

    public final AudioCropPage page;

    public DownloadCallback(AudioCropPage page) {
        this.page = page;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        final ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            // A 404 reply, for example, shows "Could not download the audio (404)".
            fail("Could not download the audio (" + response.code() + ")");
            return;
        }
        // Read once, so the file written and the file loaded are the same even if page.audioFile
        // changes meanwhile.
        final File target = page.audioFile;
        new Thread(() -> {
            try {
                save(body, target);
                page.runOnUiThread(() -> {
                    dismissDialog();
                    page.loadAudio(target.getAbsolutePath());
                });
            } catch (IOException e) {
                // Removes the partly written file, so a truncated track does not stay in the
                // cache.
                target.delete();
                page.runOnUiThread(() -> fail("Could not save the audio: " + e.getMessage()));
            }
        }).start();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        fail("Could not download the audio: " + t.getMessage());
    }

    public static void save(ResponseBody body, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // This runs even when byteStream or opening the output file throws, so the body is
            // closed on every path.
            body.close();
        }
    }

    public void dismissDialog() {
        if (page.progressDialog != null && page.progressDialog.isShowing()) {
            page.progressDialog.dismiss();
        }
    }

    public void fail(String message) {
        dismissDialog();
        Toast.makeText(page, message, Toast.LENGTH_SHORT).show();
    }
}
