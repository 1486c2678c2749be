/*
 * A ViewPager whose swiping can be switched off at runtime by a public flag; page changes made in
 * code are not blocked by it.
 */
package com.dorvovik.dorvovik.bolo_new.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    // when true, touch events are not handled, so the pages cannot be swiped
    public Boolean pagingDisabled = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuiting skips ViewPager's drag logic and returns false, so touches pass on
        // unhandled.
        return !this.pagingDisabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !this.pagingDisabled && super.onTouchEvent(event);
    }
}
