package com.gallerel.util;

import android.util.Base64;

/**
 * Standard Base64 (no line wrap) shaped like java.util.Base64, on top of android.util.Base64 so that
 * it also runs below API 26. decode throws IllegalArgumentException on input that is not Base64.
 */
public class Base64Util {
    private static final Encoder ENCODER = new Encoder();
    private static final Decoder DECODER = new Decoder();

    public static Encoder getEncoder() {
        return ENCODER;
    }

    public static Decoder getDecoder() {
        return DECODER;
    }

    public static class Encoder {
        public String encodeToString(byte[] src) {
            return Base64.encodeToString(src, Base64.NO_WRAP);
        }
    }

    public static class Decoder {
        public byte[] decode(String src) {
            // android.util.Base64 skips characters outside the alphabet; java.util.Base64 refuses them.
            for (int i = 0; i < src.length(); i++) {
                char c = src.charAt(i);
                if (!(c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9'
                        || c == '+' || c == '/' || c == '=')) {
                    throw new IllegalArgumentException("Illegal base64 character " + c);
                }
            }
            return Base64.decode(src, Base64.NO_WRAP);
        }
    }
}
