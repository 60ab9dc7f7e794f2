// Stand-in for Play services' connection result (not served here).
package com.google.android.gms.common;

public class ConnectionResult {
}
