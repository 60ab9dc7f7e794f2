// Stand-in for the Facebook SDK's login manager (a sign-in service, not served here). The stand-in
// keeps no Facebook session, so logging out has nothing to forget.
package com.facebook.login;

public class LoginManager {

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void logOut() {
    }
}
