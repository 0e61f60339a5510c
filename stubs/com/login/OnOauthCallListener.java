// Stand-in for the JingYun sign-in SDK's OnOauthCallListener (com.login, not served here): receives the user JSON.
package com.login;

public interface OnOauthCallListener {
    void onOauthCall(String json);
}
