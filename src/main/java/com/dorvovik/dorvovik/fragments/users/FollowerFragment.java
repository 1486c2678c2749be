package com.dorvovik.dorvovik.fragments.users;

import android.content.Intent;

import com.dorvovik.dorvovik.CurrentUserProfileActivity;
import com.dorvovik.dorvovik.ProfileActivity;

import core.UserProfileInfo;
import followers.FollowListDialog;
import prefs.UserPrefs;

/**
 * The followers / followed list of the legacy profile screens: the same list dialog as the newer
 * screens use (followers.FollowListDialog), set up through setters, asking the screen to show its
 * login sheet when a signed-out viewer taps follow, and opening the legacy profile screens.
 */
public class FollowerFragment extends FollowListDialog {

    /**
     * The legacy screen's login sheet.
     */
    public interface FolloweFragmentListener {
        void showLogin();
    }

    private FolloweFragmentListener followeFragmentListener;

    public void setType(String type) {
        setListType(type);
    }

    public void setUser_id(String userId) {
        this.userId = userId;
    }

    public void setLoggedIn(Boolean loggedIn) {
        this.isLoggedIn = loggedIn;
    }

    public void setFolloweFragmentListener(FolloweFragmentListener listener) {
        this.followeFragmentListener = listener;
    }

    @Override
    protected void requestLogin() {
        if (followeFragmentListener != null) {
            followeFragmentListener.showLogin();
        }
        dismiss();
    }

    /**
     * The signed-in user's own row opens the own-profile screen; others open the profile screen
     * with the user's id.
     */
    @Override
    protected void openProfile(UserProfileInfo user) {
        Intent intent;
        if (("" + user.id).equals(UserPrefs.getUserId(requireContext()))) {
            intent = new Intent(getContext(), CurrentUserProfileActivity.class);
        } else {
            intent = new Intent(getContext(), ProfileActivity.class);
            intent.putExtra("user_id_following", "" + user.id);
        }
        startActivity(intent);
        dismiss();
    }
}
