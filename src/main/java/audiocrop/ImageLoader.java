package audiocrop;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/** Glide image loads of the crop screen: an image from a URL or from a drawable resource. */
public class ImageLoader {

    public final RequestManager requests;

    public ImageLoader(RequestManager requests) {
        this.requests = requests;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context));
    }

    public RequestBuilder<Drawable> loadUrl(String url) {
        return requests.load(url);
    }

    public RequestBuilder<Drawable> loadResource(int resourceId) {
        return requests.load(resourceId);
    }
}
