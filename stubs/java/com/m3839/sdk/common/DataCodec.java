// Stand-in for the HYKB common library's stored-data codec: a plain pass-through, no encoding.
package com.m3839.sdk.common;

public class DataCodec {

    public static byte[] encode(byte[] data) {
        return data;
    }
}
