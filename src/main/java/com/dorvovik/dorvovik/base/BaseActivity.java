/*
 * Provides the shared base for the app's screens. On creation it sets up Paper storage, the theme,
 * a full-screen window, a location client, the screen size and a Remote Config fetch. It also
 * offers helpers that swap fragments, request a messaging token, fetch the last known location and
 * set the restricted-region flag. Subclasses must implement onLocationResult and initContent. The
 * screen size, token flag and region flag are static fields in AppConstants, so every screen built
 * on this class reads the same values.
 */
package com.dorvovik.dorvovik.base;

import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorvovik.dorvovik.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.messaging.FirebaseMessaging;

import io.paperdb.Paper;

import callbacks.LastLocationListener;
import callbacks.RemoteConfigCompleteListener;

import helpers.BaseResponseHandler;

import observers.BaseScreenCallback;

import timber.log.Timber;

import config.AppConstants;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import utils.AppUtils;

public abstract class BaseActivity extends BaseUpdateCheckActivity {

    /**
     * Passed to the Remote Config fetch as the minimum fetch interval in seconds. Zero means the
     * fetch does not reuse cached values.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Assigned in onCreate, so fetchLastLocation must not run before onCreate or it dereferences
     * null.
     */
    public FusedLocationProviderClient locationClient;
    public String firebaseToken;

    // position 1 and 3 add the fragment, 2 and any other value replace it; 1 fades, 2 and 3 slide
    public void replaceFragment(String tag, Fragment fragment, boolean addToBackStack, int position) {

        // A null fragment makes the whole call a no-op, so nothing is committed and nothing goes
        // on the back stack.
        if (fragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();

            switch (position) {
                case 1:
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    transaction.add(R.id.container_body, fragment, tag);
                    break;
                case 2:
                    transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    transaction.replace(R.id.container_body, fragment, tag);
                    break;
                case 3:
                    transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    transaction.add(R.id.container_body, fragment, tag);
                    break;
                default:
                    transaction.replace(R.id.container_body, fragment, tag);
            }

            // The tag doubles as the back-stack entry name, so a later pop by name can target this
            // transaction.
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }

            // This is a plain commit, not commitAllowingStateLoss, so calling this after the
            // activity has saved its state throws IllegalStateException.
            transaction.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.tag("Base").d("onCreate");
        Paper.init(BaseActivity.this);
        setTheme(R.style.LightTheme2020);
        // requestWindowFeature throws once content has been set, so the title and full-screen
        // setup is wrapped to log that failure and let the rest of onCreate continue.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            Timber.tag("Base").e("Base onCreate: %s", e.toString());
        }
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // The pixel size is written into shared static fields, so every screen reads the size
        // captured by the most recently created activity.
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            AppConstants.screenHeight = displayMetrics.heightPixels;
            AppConstants.screenWidth = displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The fetch result goes to RemoteConfigCompleteListener. That listener is registered with
        // this activity as scope, so it is dropped when the activity stops.
        remoteConfig.fetch(DEFAULT_VALUE).addOnCompleteListener(this, new RemoteConfigCompleteListener(this, remoteConfig));
    }

    // requests the firebase token unless it was already updated
    public void requestFirebaseToken() {
        Timber.tag("Base").d("getFirebaseToken tokenUpdated %s", AppConstants.tokenUpdated);
        // Once AppConstants.tokenUpdated is true, later calls skip the request entirely. The token
        // is delivered to BaseResponseHandler only on success; failures have no listener here.
        if (!AppConstants.tokenUpdated) {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new BaseResponseHandler(this));
        }
    }

    public void fetchLastLocation() {
        // Both listeners are activity-scoped. A success goes to LastLocationListener and a failure
        // goes to BaseScreenCallback.
        locationClient.getLastLocation()
                .addOnSuccessListener(this, new LastLocationListener(this))
                .addOnFailureListener(this, new BaseScreenCallback(this));
    }


    public abstract void onLocationResult(String parcelValue, Location location);

    public abstract void initContent();

    public void checkRestrictedRegion() {
        String country = AppUtils.getCountry(this);
        // An empty country code leaves isRestricted at whatever value it already had. Otherwise
        // the flag is true exactly when the code appears in restrictedRegions.
        if (!country.isEmpty()) {
            AppConstants.isRestricted = AppConstants.restrictedRegions.contains(country);
        }
    }

    /**
     * Only logs before delegating. Subclasses that override onPause reach this method through
     * super.onPause.
     */
    @Override
    public void onPause() {
        Timber.tag("Base").d("onPause");
        super.onPause();
    }
}
