/*
 * Adapts a generic Function call into dislike callback calls: apply casts its argument to a
 * SparseArray, and dispatch wraps it in a ValueSet, reads the event code and calls the matching
 * callback method, returning null in every case.
 */
package com.lorradex.dislike;

import android.util.SparseArray;

import com.lorradex.meta.ProtocolVersion;
import com.lorradex.proto.ValueSetBuilder;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTAdDislike;

import java.util.function.Function;

/**
 * Forwards dislike events, delivered as a SparseArray-backed ValueSet,
 * to a {@link TTAdDislike.DislikeInteractionCallback}.
 */
@ProtocolVersion(version = {0,1,1945,23})
public class DislikeCallbackFunction implements Function {

    public final TTAdDislike.DislikeInteractionCallback callback;

    public DislikeCallbackFunction(TTAdDislike.DislikeInteractionCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object apply(Object param) {
        // An argument that is neither null nor a SparseArray throws ClassCastException here.
        return dispatch((SparseArray) param);
    }

    public Object dispatch(SparseArray<Object> param) {
        // With no callback, events are dropped before the array is read.
        if (callback == null){
            return null;
        }
        ValueSet msg = ValueSetBuilder.from(param).build();
        // key -99999987 carries the event code
        int code = msg.intValue(-99999987);
        switch (code){
            case 244101:
                callback.onShow();
                break;
            case 244102:
                // For a selection event, keys 0, 1 and 2 hold the position, text and enforce flag
                // that are passed to onSelected.
                int position = msg.intValue(0);
                String value = msg.stringValue(1);
                boolean enforce = msg.booleanValue(2);
                callback.onSelected(position,value,enforce);
                break;
            case 244103:
                callback.onCancel();
                break;
            // Any other code is ignored and no callback method is invoked.
            default:
        }
        return null;
    }

}
