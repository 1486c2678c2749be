package callbacks;

import android.location.Location;

import com.dorvovik.dorvovik.base.BaseActivity;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Receives the last known location asked for by BaseActivity.fetchLastLocation and hands it to the
 * screen's onLocationResult together with the screen's Firebase token. The location may be null
 * when the device has none yet.
 */
public class LastLocationListener implements OnSuccessListener<Location> {

    private final BaseActivity activity;

    public LastLocationListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Location location) {
        activity.onLocationResult(activity.firebaseToken, location);
    }
}
