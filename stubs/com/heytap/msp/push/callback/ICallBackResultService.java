package com.heytap.msp.push.callback;

/**
 * Stand-in for the Heytap SDK's register-result callback: response code 0 is success.
 */
public interface ICallBackResultService {

    void onRegister(int responseCode, String registerID);

    void onError(int errorCode, String message);
}
