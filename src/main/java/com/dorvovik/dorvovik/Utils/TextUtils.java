package com.dorvovik.dorvovik.Utils;

import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Text helpers for view counts and collapsible descriptions.
 */
public class TextUtils {

    /**
     * The short count followed by " Views", e.g. "1500" gives "1.5K Views".
     */
    public static String getViewsText(String views) {
        return getViewsWithoutViews(views) + " Views";
    }

    /**
     * A plain whole number is shortened with K or M and up to two decimals: "999" stays "999",
     * "1500" gives "1.5K", "67690" gives "67.69K" and "2000000" gives "2M". Text the server has
     * already shortened, such as "67.69K", is returned unchanged; null gives "".
     */
    public static String getViewsWithoutViews(String views) {
        if (views == null) return "";
        long count;
        try {
            count = Long.parseLong(views.trim());
        } catch (NumberFormatException e) {
            return views;
        }
        if (count >= 1000000) return shortCount(count, 1000000) + "M";
        if (count >= 1000) return shortCount(count, 1000) + "K";
        return String.valueOf(count);
    }

    private static String shortCount(long count, long unit) {
        return BigDecimal.valueOf(count)
                .divide(BigDecimal.valueOf(unit), 2, RoundingMode.DOWN)
                .stripTrailingZeros()
                .toPlainString();
    }

    /**
     * Once the view is laid out, text longer than maxLine lines is cut to those lines and ends
     * with "... " and the clickable expandText. Clicking it shows the whole text followed by the
     * clickable collapseText, which folds it back. viewMore chooses the starting state: true
     * starts folded, false starts unfolded. The text in the view when this is called is taken as
     * the whole text; text that fits in maxLine lines is left as it is.
     */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText,
                                             final boolean viewMore, final String collapseText) {
        final CharSequence fullText = tv.getText();
        tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Layout layout = tv.getLayout();
                if (layout == null || tv.getLineCount() <= maxLine) {
                    return;
                }
                if (viewMore) {
                    int lineEnd = layout.getLineEnd(maxLine - 1);
                    // Room is made on the last line for "... " and the label.
                    int cut = Math.max(0, lineEnd - expandText.length() - 4);
                    String shown = fullText.subSequence(0, cut).toString().trim() + "... " + expandText;
                    setTextWithLink(tv, shown, expandText, new ClickSpan.OnClickListener() {
                        @Override
                        public void onClick() {
                            tv.setText(fullText);
                            makeTextViewResizable(tv, maxLine, expandText, false, collapseText);
                        }
                    });
                } else {
                    String shown = fullText + " " + collapseText;
                    setTextWithLink(tv, shown, collapseText, new ClickSpan.OnClickListener() {
                        @Override
                        public void onClick() {
                            tv.setText(fullText);
                            makeTextViewResizable(tv, maxLine, expandText, true, collapseText);
                        }
                    });
                }
            }
        });
        // A request makes sure a layout pass, and so the listener, follows.
        tv.requestLayout();
    }

    /**
     * The label is the last part of shown, so the span covers the text's end.
     */
    private static void setTextWithLink(TextView tv, String shown, String label, ClickSpan.OnClickListener listener) {
        SpannableString spannable = new SpannableString(shown);
        int start = shown.length() - label.length();
        spannable.setSpan(new ClickSpan(listener), start, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannable, TextView.BufferType.SPANNABLE);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
