package helpers;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a picture from its URL into an image view (Glide); an empty URL leaves the view as it is.
 */
public class ImageLoader {

    public static void load(Context context, ImageView imageView, String url) {
        if (context == null || imageView == null || url == null || url.isEmpty()) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }
}
