/*
 * Replaces each "[img src=name/]" marker in the text with an inline drawable that is looked up by
 * that name among the app's drawable resources and sized to one line height. setText wraps the
 * incoming text in a Spannable and scans it with a regex. It attaches an ImageSpan over each
 * match, then hands the result to the superclass as plain text.
 */
package com.dorvovik.dorvovik.bolo_new.ui.helper_views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorvovik.dorvovik.R;

import androidx.core.content.res.ResourcesCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewWithImages extends AppCompatTextView {


    public TextViewWithImages(Context context) {
        super(context);
    }

    public TextViewWithImages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithImages(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        Context context = getContext();
        Resources r = context.getResources();
        final int imgHeight = getLineHeight();
        final int color = getCurrentTextColor();

        Spannable s = Spannable.Factory.getInstance().newSpannable(text);
        // \Q...\E quotes the brackets and slash literally, and group 1 lazily captures letters,
        // digits and underscores, so "[img src=ic_star/]" yields the name "ic_star".
        String regex = "\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(s);

        while (matcher.find()) {
            boolean canReplace = true;
            // An ImageSpan lying wholly inside the match is removed, so setting the same text
            // again does not stack spans. A span that reaches outside the match blocks the
            // replacement for that match.
            for (ImageSpan span: s.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                if ((s.getSpanStart(span) < matcher.start() || s.getSpanEnd(span) > matcher.end())) {
                    canReplace = false;
                    break;
                }

                // cleanup old spans
                s.removeSpan(span);
            }

            String tag = s.subSequence(matcher.start(1), matcher.end(1)).toString().trim();
            int res = r.getIdentifier(tag, "drawable", context.getPackageName());

            if (canReplace) {
                Drawable d = ResourcesCompat.getDrawable(r, res, context.getTheme());
                // mutate() gives this drawable its own state, so the color filter does not spread
                // to other drawables loaded from the same resource.
                d.mutate();
                d.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.white, context.getTheme()), PorterDuff.Mode.MULTIPLY);
                // Square bounds of one line height keep the icon the same height as the
                // surrounding text.
                d.setBounds(0, 0, imgHeight, imgHeight);
                s.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Always passes BufferType.NORMAL, whatever type the caller asked for.
        super.setText(s, BufferType.NORMAL);
    }

}
