package com.selmelin.push.sdk.model;

/**
 * One failure to get a vendor channel token, in the order TokenErrorCollector.addError receives
 * its three values. The status report carries the list of them.
 */
public class TokenError {
    private String token;
    private String branch;
    private String errorMsg;

    public TokenError(String token, String branch, String errorMsg) {
        this.token = token;
        this.branch = branch;
        this.errorMsg = errorMsg;
    }

    public String getToken() {
        return token;
    }

    public String getBranch() {
        return branch;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
