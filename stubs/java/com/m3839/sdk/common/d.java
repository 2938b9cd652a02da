// Stand-in for the HYKB common library's string helper: a plain pass-through of the given text.
package com.m3839.sdk.common;

public class d {

    public static StringBuilder a(String text) {
        return new StringBuilder(text);
    }
}
