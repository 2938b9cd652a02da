// Stand-in for the MSA device-id SDK's IdSupplier: the ids the service answers with.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();
}
