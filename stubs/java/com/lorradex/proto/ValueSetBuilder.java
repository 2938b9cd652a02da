// Stand-in for the ad SDK's ValueSetBuilder: a ValueSet read from a SparseArray.
package com.lorradex.proto;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;

public class ValueSetBuilder {

    private final SparseArray<?> values;

    private ValueSetBuilder(SparseArray<?> values) {
        this.values = values != null ? values : new SparseArray<>();
    }

    public static ValueSetBuilder from(SparseArray<?> values) {
        return new ValueSetBuilder(values);
    }

    /**
     * Missing keys or values of another type read as 0, null and false.
     */
    public ValueSet build() {
        return new ValueSet() {
            @Override
            public int intValue(int key) {
                Object v = values.get(key);
                return v instanceof Number ? ((Number) v).intValue() : 0;
            }

            @Override
            public String stringValue(int key) {
                Object v = values.get(key);
                return v != null ? v.toString() : null;
            }

            @Override
            public boolean booleanValue(int key) {
                return Boolean.TRUE.equals(values.get(key));
            }
        };
    }
}
