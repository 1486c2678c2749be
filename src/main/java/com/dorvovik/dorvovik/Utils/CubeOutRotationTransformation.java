/*
 * Turns pages about their inner vertical edge, 90 degrees per page of offset: a page at -0.5
 * pivots on its right edge to -45 degrees.
 */
package com.dorvovik.dorvovik.Utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CubeOutRotationTransformation implements ViewPager.PageTransformer {
  public void transformPage(View view, float position) {
    if (position <= 0f) {
      view.setPivotX(view.getWidth());
    } else {
      view.setPivotX(0f);
    }
    view.setPivotY(view.getHeight() * 0.5f);
    view.setRotationY(90f * position);
  }
}
