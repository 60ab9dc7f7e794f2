// Stand-in for the Play services type that com.google.firebase.a.a_2 wraps (not served here).
package com.google.android.gms.b;

public interface dn {
}
