package utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Image loading helpers.
 */
public class ImageUtils {

    /**
     * Loads an image given as a local file path, a content/file Uri text or a web URL into the
     * view.
     */
    public static void loadImage(Context context, ImageView imageView, String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        Object source = path.startsWith("/") ? new File(path) : Uri.parse(path);
        if (path.startsWith("http://") || path.startsWith("https://")) {
            source = path;
        }
        Glide.with(context).load(source).into(imageView);
    }
}
