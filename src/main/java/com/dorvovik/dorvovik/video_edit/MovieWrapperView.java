/*
 * Reports a height fixed at 9/16 of whatever width the parent allows, so the wrapped content
 * always gets a 16:9 box.
 */
package com.dorvovik.dorvovik.video_edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MovieWrapperView extends FrameLayout {

    public MovieWrapperView(Context context) {
        super(context);
    }

    public MovieWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovieWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // Dividing before multiplying truncates first: a width of 1080 gives 1080 / 16 = 67, and
        // 67 * 9 = 603.
        int height = width / 16 * 9;
        setMeasuredDimension(width, height);
    }
}
