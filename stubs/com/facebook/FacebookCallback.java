// Stand-in for the Facebook SDK's callback (a sign-in service, not served here).
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);
}
