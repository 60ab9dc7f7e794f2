// Stand-in for Play services' internal null check (not served here).
package com.google.android.gms.common.internal;

public final class c {

    /**
     * Returns the reference; throws NullPointerException when it is null.
     */
    public static <T> T a(T reference) {
        if (reference == null) throw new NullPointerException("null reference");
        return reference;
    }
}
