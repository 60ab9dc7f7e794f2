package com.google.firebase.a;

import com.google.android.gms.b.dn;

/**
 * Wraps a single dn delegate, checked to be non-null before being stored.
 */
public final class a_2 {
    private final dn a;

    public a_2(dn delegate) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(delegate);
        this.a = delegate;
    }

    public static class c {
    }

    public static class b {
    }

    public static class a_3 {
    }
}
