package jeus.jdbc.vendorhook;

import jeus.jdbc.common.DBMSType;

/**
 * Creates the hook that adjusts connections of a pool for its DBMS before they are handed out.
 */
public final class VendorHookFactory {
    private VendorHookFactory() {
    }

    /**
     * The hook for the DBMS type; every type uses the default hook.
     */
    public static VendorSpecificHook createHook(DBMSType type) {
        // The type is not consulted, and each call makes a new hook.
        return new DefaultVendorHook();
    }
}
