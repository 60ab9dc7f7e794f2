// Stand-in for the Facebook SDK's log tag (not served here).
package com.facebook;

public class s {

    public static final String a = "FacebookSdk";
}
