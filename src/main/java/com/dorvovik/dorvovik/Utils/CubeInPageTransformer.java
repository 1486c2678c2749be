/*
 * Holds each page in place against the pager's slide and fades it by distance; position 0.25 gives
 * alpha 0.75.
 */
package com.dorvovik.dorvovik.Utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CubeInPageTransformer implements ViewPager.PageTransformer {
  public void transformPage(View view, float position) {
    view.setTranslationX(-position * (view.getWidth()));
    view.setAlpha(1 - Math.abs(position));
  }
}
