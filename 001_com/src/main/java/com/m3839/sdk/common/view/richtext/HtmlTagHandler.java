/*
 * Turns the custom ajump and span tags met while Html builds styled text into clickable and
 * colored spans. On an opening tag, handleTag dispatches to a start method that drops a
 * zero-length marker span (a LinkHolder or a CssStyle) at the current end of the output. On the
 * closing tag, the end method finds the latest marker of that kind, removes it, and puts a
 * ClickableSpan or ForegroundColorSpan over the text between. Because the end method always takes
 * the most recent marker of its type, nested tags of one kind are resolved last-in, first-out.
 * Link clicks go to the OnTextClickListener given at construction.
 */
package com.m3839.sdk.common.view.richtext;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

import com.m3839.sdk.common.d;

import java.util.Stack;

import org.xml.sax.XMLReader;

public class HtmlTagHandler implements Html.TagHandler {

    // custom html tag names
    private static final String HTML_TAG_A = "ajump";
    private static final String HTML_TAG_SPAN = "span";

    // css style attribute names
    private static final String CSS_NAME_COLOR = "color";
    private static final String CSS_NAME_FONT_SIZE = "font-size";

    private static final String TAG = "HtmlTagHandler";

    // start positions of open tags, used to match closing tags
    private Stack<Integer> indexStack = new Stack<>();
    /**
     * May be null; both click handlers check it before calling.
     */
    private OnTextClickListener onTextClickListener;

    public HtmlTagHandler(OnTextClickListener onTextClickListener) {
        this.onTextClickListener = onTextClickListener;
    }

    /**
     * Zero-length marker for an open span tag. A color of 0 makes spanEndTag add no color span,
     * and every CssStyle created here has a textSize of 0.
     */
    public static class CssStyle {
        public int textSize;
        public int color;

        public CssStyle(int textSize, int color) {
            this.textSize = textSize;
            this.color = color;
        }
    }

    public static class ATagSpan {
        public String href;

        public ATagSpan(String href) {
            this.href = href;
        }
    }

    private void spanStartTag(
            String tag, Editable output, XMLReader xmlReader) {
        // Null when the tag has no style attribute; parseCssStyle returns at once for null or
        // empty input.
        String attrVal = HtmlTagHelper.getAttribute(xmlReader, "style");
        CssStyle before = HtmlTagHelper.getLast(output, CssStyle.class);
        parseCssStyle(attrVal, output);
        // If no color declaration added a marker, a placeholder CssStyle(0, 0) is set so that
        // spanEndTag removes this tag's own marker and not the marker of an enclosing span; its
        // color of 0 yields no span.
        if (HtmlTagHelper.getLast(output, CssStyle.class) == before) {
            int start = output.length();
            output.setSpan(new CssStyle(0, 0), start, start, Spannable.SPAN_MARK_MARK);
        }
    }

    /**
     * Returns 0 for any value it cannot read, and callers treat 0 as no color.
     */
    private int parseColor(String color) {
        int mRet = 0;
        try {
            if (color.startsWith("rgb") || color.startsWith("rgba")) {
                // For "rgb(255,0,0)" the substring runs from "(" up to, but not including, ")",
                // giving "(255,0,0"; removing "(" leaves "255,0,0".
                String cor = color.substring(color.indexOf("("), color.indexOf(")")).replaceAll(" ", "").replaceAll("\\(", "");
                String[] corArr = cor.split(",");
                if (corArr.length == 3) {
                    mRet = Color.argb(0xff, Integer.parseInt(corArr[0]), Integer.parseInt(corArr[1]), Integer.parseInt(corArr[2]));
                } else {
                    // The fourth number is the alpha as an integer, so "rgba(0,0,255,128)" gives
                    // alpha 128 with blue.
                    mRet = Color.argb(Integer.parseInt(corArr[3]), Integer.parseInt(corArr[0]), Integer.parseInt(corArr[1]), Integer.parseInt(corArr[2]));
                }
            } else if (color.length() == 7) {
                mRet = Color.parseColor(color);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            mRet = 0;
        }
        return mRet;
    }

    private void parseCssStyle(String cssStyle, Editable output) {
        if (TextUtils.isEmpty(cssStyle)) {
            return;
        }
        // split drops trailing empty strings, so "color:#ff0000;" yields one entry; an empty entry
        // in the middle, as in ";;", ends the loop at the break below.
        String[] sytleArr = cssStyle.split(";");
        int mStart = output.length();//元素起始位置
        for (String arr : sytleArr) {
            if (TextUtils.isEmpty(arr)) {
                break;
            } else {
                String[] cssArr = arr.trim().split(":");
                String cssName = cssArr[0].trim();
                // Only color is applied; font-size and any other property, or an entry without a
                // colon, adds nothing.
                if (cssArr.length > 1 && CSS_NAME_COLOR.equals(cssName)) {
                    // Removing spaces and lowercasing turns "RGB(255, 0, 0)" into "rgb(255,0,0)"
                    // before parsing.
                    String cssValue = cssArr[1].trim().replaceAll(" ", "").toLowerCase();
                    int color = parseColor(cssValue);
                    CssStyle mCssStyle = new CssStyle(0, color);
                    output.setSpan(mCssStyle, mStart, mStart, Spannable.SPAN_MARK_MARK);
                }

            }
        }
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening) {
            // open tag mark open start
            handleStartTag(tag, output, xmlReader);
            indexStack.push(output.length());
        } else {
            // A closing tag with no opener gets 0 instead of an EmptyStackException.
            int index = indexStack.isEmpty() ? 0 : indexStack.pop();
            handleEndTag(index, output.length(), tag, output, xmlReader);
        }
    }


    private void handleStartTag(String tag, Editable output, XMLReader xmlReader) {
        // Tag names are lowercased, so "AJUMP" matches as well; other tags fall through, but they
        // still push and pop an index.
        switch (tag.toLowerCase()) {
            case HTML_TAG_A:
                aStartTag(tag, output, xmlReader);
                break;
            case HTML_TAG_SPAN:
                spanStartTag(tag, output, xmlReader);
                break;
            default:
                break;
        }
    }


    private void handleEndTag(int openIndex, int closeIndex, String tag, Editable output, XMLReader xmlReader) {
        switch (tag.toLowerCase()) {
            case HTML_TAG_A:
                aEndTag(openIndex, closeIndex, tag, output, xmlReader);
                break;
            case HTML_TAG_SPAN:
                spanEndTag(openIndex, closeIndex, tag, output, xmlReader);
                break;
            default:
                break;
        }
    }

    // marks the start of a link with its href, resolved in aEndTag
    private void aStartTag(String tag, Editable output, XMLReader xmlReader) {
        String href = HtmlTagHelper.getAttribute(xmlReader, "href");
        int start = output.length();
        // SPAN_MARK_MARK keeps this zero-length marker at its place while later text is appended
        // after it, so aEndTag can still read the link's start. The href is null if the attribute
        // is missing.
        output.setSpan(new LinkHolder(href), start, start, Spannable.SPAN_MARK_MARK);
    }

    private void aEndTag(int start, int end, String tag, Editable output, final XMLReader xmlReader) {
        // The latest LinkHolder belongs to the innermost open link; if there is none, the closing
        // tag adds nothing.
        final LinkHolder linkHolder = HtmlTagHelper.getLast(output, LinkHolder.class);
        if (linkHolder != null) {
            int spanStart = output.getSpanStart(linkHolder);
            output.removeSpan(linkHolder);

            // Covers the link's text from the marker to the current end: text "abc" starting at 10
            // gives 10 to 13. EXCLUSIVE_EXCLUSIVE keeps text appended later out of the link.
            output.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (onTextClickListener != null) {
                        onTextClickListener.onTextClick(linkHolder.url);
                    }
                    Log.i(TAG, d.a("click custom url =").append(linkHolder.url).toString());
                }
            }, spanStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


    }


    /**
     * Replaces a URLSpan with a ClickableSpan over the same range, which sends its URL to the
     * listener.
     */
    private void resetLinkSpan(Spannable builder, URLSpan urlSpan) {
        int start = builder.getSpanStart(urlSpan);
        int end = builder.getSpanEnd(urlSpan);
        builder.removeSpan(urlSpan);

        final LinkHolder linkHolder = new LinkHolder(urlSpan.getURL());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (onTextClickListener != null) {
                    onTextClickListener.onTextClick(linkHolder.url);
                }
            }
        };
        builder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * A url alone gets LINK_COLOR and no underline.
     */
    public static class LinkHolder {
        private static final int LINK_COLOR = Color.parseColor("#00ff00");
        public String url;
        public int color;
        public boolean underLine;

        public LinkHolder(String url) {
            this(url, LINK_COLOR);
        }

        public LinkHolder(String url, int color) {
            this(url, color, false);
        }

        public LinkHolder(String url, int color, boolean underLine) {
            this.url = url;
            this.color = color;
            this.underLine = underLine;
        }
    }


    private void spanEndTag(int openIndex, int closeIndex, String tag, Editable output, XMLReader xmlReader) {
        CssStyle cssStyle = HtmlTagHelper.getLast(output, CssStyle.class);
        if (cssStyle == null) {
            return;
        }
        // The color runs from the marker to the closing position: a span opened at 4 and closed at
        // 9 colors 4 to 9.
        int start = output.getSpanStart(cssStyle);
        output.removeSpan(cssStyle);
        // Skips placeholders, unparsed colors and fully transparent black alike, because each of
        // them has the value 0.
        if (cssStyle.color != 0) {
            output.setSpan(new ForegroundColorSpan(cssStyle.color), start, closeIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    /**
     * Receives the link's href, which may be null.
     */
    public interface OnTextClickListener {
        void onTextClick(String url);
    }


}
