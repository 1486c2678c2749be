/*
 * Adapts ClickableSpan to a no-argument callback: a click on the span runs the listener given at
 * construction, or does nothing when that listener is null.
 */
package com.dorvovik.dorvovik.Utils;

import android.text.style.ClickableSpan;
import android.view.View;

public class ClickSpan extends ClickableSpan {

    private OnClickListener mListener;
    public ClickSpan(OnClickListener listener)
    {
        mListener = listener;
    }
    @Override
    public void onClick(View textView) {
        if (mListener != null)
            mListener.onClick();
    }
    public interface OnClickListener {
        void onClick();
    }
}
