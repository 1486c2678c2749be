/*
 * Stores the first GPS fix on the upload screen and unregisters itself, so only that one fix is
 * used.
 */
package upload;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.dorvovik.dorvovik.upload_video.activities.UploadNewPage;

/** The first GPS fix becomes the upload screen's location; then the updates stop. */
public class GpsLocationListener implements LocationListener {

    public final UploadNewPage page;
    public final LocationManager locationManager;

    public GpsLocationListener(UploadNewPage page, LocationManager locationManager) {
        this.page = page;
        this.locationManager = locationManager;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Overwrites any earlier location, unlike the network listener, which only fills an empty
        // one, so a GPS fix wins.
        page.location = location;
        // Unregistering needs this same instance, which is why the manager is kept.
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
