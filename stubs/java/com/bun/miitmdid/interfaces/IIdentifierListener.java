// Stand-in for the MSA device-id SDK's listener of the id result.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
