// Stand-in for CarouselView's page factory (com.synnapps.carouselview.ViewListener), written for this
// project; it is not the library's code.
package com.synnapps.carouselview;

import android.view.View;

public interface ViewListener {
    /** Returns the view shown as page {@code position}. */
    View setViewForPosition(int position);
}
