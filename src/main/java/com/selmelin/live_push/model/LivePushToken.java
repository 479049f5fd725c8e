/*
 * Holds the push token and a third-party token, and its getters turn a missing value into an empty
 * string.
 */
package com.selmelin.live_push.model;

import android.text.TextUtils;

public class LivePushToken {

    private String token;//推送的token
    private String threeToken;//第三方token

    public LivePushToken(){

    }

    public LivePushToken(String token, String threeToken) {
        this.token = token;
        this.threeToken = threeToken;
    }

    public String getToken() {
        // TextUtils.isEmpty treats null and "" alike, so an unset token reads as "" and callers
        // never get null. getThreeToken below works the same way.
        if(TextUtils.isEmpty(token)){
            return "";
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getThreeToken() {
        if(TextUtils.isEmpty(threeToken)){
            return "";
        }
        return threeToken;
    }

    public void setThreeToken(String threeToken) {
        this.threeToken = threeToken;
    }
}
