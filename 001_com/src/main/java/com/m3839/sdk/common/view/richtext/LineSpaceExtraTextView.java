/*
 * TextView whose setCustomText covers the whole text with an ExcludeInnerLineSpaceSpan built from
 * the view's text size at that moment, then displays the result.
 */
package com.m3839.sdk.common.view.richtext;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

public class LineSpaceExtraTextView extends TextView {


    public LineSpaceExtraTextView(Context context) {
        super(context);
    }

    public LineSpaceExtraTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineSpaceExtraTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCustomText(CharSequence source) {
        // A null source leaves the current text unchanged.
        if (source == null) {
            return;
        }
        // getTextSize returns pixels as a float, and the cast truncates, so 42.75 becomes 42. A
        // later text-size change does not update the span.
        int textSize = (int) getTextSize();
        SpannableStringBuilder spannableStringBuilder;
        // A builder that is passed in gets the span added to the caller's own object; any other
        // CharSequence is copied into a new builder first.
        if (source instanceof SpannableStringBuilder) {
            spannableStringBuilder = (SpannableStringBuilder) source;
            spannableStringBuilder.setSpan(new ExcludeInnerLineSpaceSpan(textSize), 0, source.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableStringBuilder = new SpannableStringBuilder(source);
            spannableStringBuilder.setSpan(new ExcludeInnerLineSpaceSpan(textSize), 0, source.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannableStringBuilder);
    }

}
