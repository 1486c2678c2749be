/*
 * Retrofit callback for one media segment of the profile page's loader. It writes the response
 * body to the target file and reports the outcome back through the loader's relay methods. Any
 * failure deletes the file before it is reported, so a broken segment is never left on disk.
 * writeToFile is shared with SegmentDownloadCallback.
 */
package com.dorvovik.dorvovik;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Finishes one step of the profile page's segment walk: the downloaded segment is written to its
 * local file and the walk moves on (TRUE). A failed download or write stops the walk (FALSE).
 */
public class TsDownloadCallback implements Callback<ResponseBody> {

    private final ProfilePage.TsPlaylistLoader loader;
    private final File file;

    public TsDownloadCallback(ProfilePage.TsPlaylistLoader loader, File file) {
        this.loader = loader;
        this.file = file;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            ResponseBody body = response.body();
            // A non-2xx status or an empty body is turned into an exception, so it follows the
            // same delete-and-report path as a failed write.
            if (!response.isSuccessful() || body == null) {
                throw new java.io.IOException("segment download failed: " + response.code());
            }
            writeToFile(body, file);
            ProfilePage.TsPlaylistLoader.relayProgressOne(loader, new Boolean[]{Boolean.TRUE});
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written segment before the failure is relayed.
            file.delete();
            ProfilePage.TsPlaylistLoader.relayProgressTwo(loader, new Boolean[]{Boolean.FALSE});
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // The request never reached a response, so no file was written and nothing needs deleting.
        ProfilePage.TsPlaylistLoader.relayProgressThree(loader, new Boolean[]{Boolean.FALSE});
    }

    static void writeToFile(ResponseBody body, File file) throws java.io.IOException {
        File parent = file.getParentFile();
        // Missing parent folders are created first, so the FileOutputStream can open the file.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Copies in 8 KB chunks until end of stream, and both streams are closed even when a read
        // or write throws.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
