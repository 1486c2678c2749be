package profile;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.dorvovik.dorvovik.ProfilePage;

/**
 * Retry of a failed profile picture load, run a second after the failure: the full-size image is
 * loaded into the same view (on the profile page through its own loader, which skips a finishing
 * page).
 */
public class ProfilePictureRetryRunnable implements Runnable {

    private final ImageView imageView;
    private final String url;

    public ProfilePictureRetryRunnable(RequestListener<?> failedListener, ImageView imageView, String url) {
        this.imageView = imageView;
        this.url = url;
    }

    @Override
    public void run() {
        Context context = imageView.getContext();
        if (context instanceof ProfilePage) {
            ((ProfilePage) context).loadImageInto(imageView, false, url);
        } else {
            Glide.with(imageView).load(url).into(imageView);
        }
    }
}
