/*
 * A VideoView that measures itself to keep the aspect ratio stored through setVideoSize, shrinking
 * one side of the space its parent allows. Until both stored dimensions are positive, it measures
 * like a plain default-sized view.
 */
package com.dorvovik.dorvovik.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

    public int videoWidth;
    public int videoHeight;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {

            // The ratios are compared by cross-multiplying instead of dividing. For a 1920x1080
            // video in a 1000x1000 space, 1920*1000 > 1000*1080, so the height becomes
            // 1000*1080/1920 = 562.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }

        }
        setMeasuredDimension(width, height);
    }

    /**
     * Only stores the size. It is applied on the next measure pass, and this method does not
     * request one.
     */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }
}
