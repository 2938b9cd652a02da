// Stand-in for the MSA device-id SDK's IdSupplier: one random OAID made for this process.
package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class IdSupplierImpl implements IdSupplier {

    private static final String PROCESS_OAID = UUID.randomUUID().toString();

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isLimited() {
        return false;
    }

    @Override
    public String getOAID() {
        return PROCESS_OAID;
    }
}
