// Stand-in for the Pangle ad SDK's ValueSet: typed reads of a keyed message.
package com.bykv.vk.openvk.api.proto;

public interface ValueSet {
    int intValue(int key);

    String stringValue(int key);

    boolean booleanValue(int key);
}
