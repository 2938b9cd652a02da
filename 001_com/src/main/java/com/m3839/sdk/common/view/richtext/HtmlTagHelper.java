/*
 * Static helpers for the tag handler: getLast returns the newest span of a given type in some
 * text, and getAttribute reads an attribute of the element being parsed. It reads the attribute
 * through reflection on private fields of the XMLReader's object graph, because the handler is
 * given no attribute list.
 */
package com.m3839.sdk.common.view.richtext;

import android.text.Spanned;
import android.util.Log;

import java.lang.reflect.Field;

import org.xml.sax.XMLReader;

public final class HtmlTagHelper {

    public static final String TAG = "HtmlTagHelper";

    public static <T> T getLast(Spanned text, Class<T> kind) {
        /*
         * This knows that the last returned object from getSpans()
         * will be the most recently added.
         */
        T[] objs = text.getSpans(0, text.length(), kind);

        // Returns null when no span of the type exists; callers check for it.
        if (objs.length == 0) {
            return null;
        } else {
            return objs[objs.length - 1];
        }
    }

    public static String getAttribute(XMLReader xmlReader, String attributeVal, String defuVal) {
        String value = defuVal;
        try {
            // If the reader's class lacks any of these fields, the exception is caught below and
            // the default is returned.
            Field theNewElement = xmlReader.getClass().getDeclaredField("theNewElement");
            theNewElement.setAccessible(true);
            Object element = theNewElement.get(xmlReader);
            Field theAtts = element.getClass().getDeclaredField("theAtts");
            theAtts.setAccessible(true);
            Object atts = theAtts.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(atts);

            // each attribute takes 5 slots: name at offset 1, value at offset 4
            for (int i = 0; i < len; i++) {
                // For the second attribute (i = 1), the name is read from data[6] and the value
                // from data[9].
                if (attributeVal.equals(data[i * 5 + 1])) {
                    value = data[i * 5 + 4];
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "handleTag: ", e);
        }
        return value;
    }

    /**
     * Returns null when the attribute is absent or cannot be read.
     */
    public static String getAttribute(XMLReader xmlReader, String attributeVal) {
        return getAttribute(xmlReader, attributeVal, null);
    }
}
