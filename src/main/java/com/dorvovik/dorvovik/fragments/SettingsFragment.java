package com.dorvovik.dorvovik.fragments;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.dorvovik.dorvovik.Utils.DorvoVikUtils;

/**
 * Settings screen part. The KYC forms call its static helper when their background is tapped:
 * it closes the soft keyboard of the given activity.
 */
public class SettingsFragment extends Fragment {

    public static void thiseyboard(Activity activity) {
        DorvoVikUtils.hideKeyboard(activity);
    }
}
