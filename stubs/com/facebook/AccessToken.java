// Stand-in for the Facebook SDK's access token (a sign-in service, not served here).
package com.facebook;

import java.util.HashMap;
import java.util.Map;

public class AccessToken {

    /**
     * Name and picture URL of each account logged in, by the token issued for it.
     */
    public static final Map<String, String[]> ISSUED = new HashMap<>();

    private final String token;

    public AccessToken(String token, String name, String pictureUrl) {
        this.token = token;
        ISSUED.put(token, new String[] {name, pictureUrl});
    }

    public String getToken() {
        return token;
    }
}
