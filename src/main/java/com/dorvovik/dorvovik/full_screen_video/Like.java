package com.dorvovik.dorvovik.full_screen_video;

import android.view.View;
import android.widget.ImageView;

/**
 * The pair of heart icons of one item: the filled heart and the outline heart, exactly one of
 * them visible. toggleLike swaps which one shows, so the order in which the two icons are passed
 * does not matter.
 */
public class Like {

    private final ImageView firstIcon;
    private final ImageView secondIcon;

    public Like(ImageView firstIcon, ImageView secondIcon) {
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
    }

    public void toggleLike() {
        if (firstIcon.getVisibility() == View.VISIBLE) {
            firstIcon.setVisibility(View.GONE);
            secondIcon.setVisibility(View.VISIBLE);
        } else {
            firstIcon.setVisibility(View.VISIBLE);
            secondIcon.setVisibility(View.GONE);
        }
    }
}
