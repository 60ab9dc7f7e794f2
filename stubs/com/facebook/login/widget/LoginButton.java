// Stand-in for the Facebook SDK's login button (a sign-in service, not served here): a click starts
// the Facebook login for result from the fragment set on it.
package com.facebook.login.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button implements View.OnClickListener {

    private static final int REQUEST_LOGIN = 0xFB;

    private Fragment fragment;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_LOGIN, callback);
    }

    @Override
    public void onClick(View view) {
        fragment.startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_LOGIN);
    }
}
