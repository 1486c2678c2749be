package upload;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.dorvovik.dorvovik.upload_video.activities.UploadNewPage;

/**
 * The first network fix becomes the upload screen's location unless a (more precise) GPS fix
 * came first; then the updates stop.
 */
public class NetworkLocationListener implements LocationListener {

    public final UploadNewPage page;
    public final LocationManager locationManager;

    public NetworkLocationListener(UploadNewPage page, LocationManager locationManager) {
        this.page = page;
        this.locationManager = locationManager;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (page.location == null) {
            page.location = location;
        }
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
