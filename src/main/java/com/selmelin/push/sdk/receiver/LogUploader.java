/*
 * Uploads a log file as a multipart request to the configured domain's log upload path. The
 * request carries the client id, a millisecond timestamp and a hash of both joined with a fixed
 * salt. Without an http option nothing is sent and an empty response comes back.
 */
package com.selmelin.push.sdk.receiver;

import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.device.HashUtils;
import com.selmelin.push.sdk.util.http.HttpRequest;
import com.selmelin.push.sdk.util.http.HttpResponse;
import com.selmelin.push.sdk.http.body.MultipartBody;

import java.io.File;

public class LogUploader
{
    /**
     * Volatile so the unlocked first null check sees a fully built instance.
     */
    private volatile static LogUploader instance = null;
    private LogUploader()
    {

    }

    /**
     * 单例模式声明
     */
    public static LogUploader getInstance()
    {
        if (instance == null)
        {
            synchronized (LogUploader.class)
            {
                // 作用是双重检查
                if (instance == null)
                {
                    instance = new LogUploader();
                }
            }
        }
        return instance;
    }

    public HttpResponse uploadLog(String fileName, File binary) throws Exception
    {
        // Returned as is when no http option is set, so callers get an empty response instead of
        // null.
        HttpResponse result = HttpResponse.empty();
        if (APushClient.httpOption != null)
        {
            String requestUrl = APushClient.httpOption.domain() + "/livepush/app/api/log/upload";
            Logger.log("request url==" + requestUrl);
            // The same t feeds both the sign and the ts parameter. For clientId "abc" and t 1000,
            // the hashed input is "abc1000" followed by the salt.
            long t = System.currentTimeMillis();
            String clientId = APushClient.clientId;
            // 签名：clientId + 时间戳 + 盐值
            String temp = clientId + t + "YOUR_SIGN_SALT";
            String sign = HashUtils.hash(temp);
            MultipartBody multipartBody = new MultipartBody.Builder()
                    .addFile("file", fileName, binary).build();
            HttpRequest request = new HttpRequest.Builder().url(requestUrl)
                    .addParam("cid", clientId).addParam("ts", t + "")
                    .addParam("sign", sign).body(multipartBody)
                    .build();
            // Exceptions from execute are not caught here; they reach the caller through the
            // throws clause.
            result = APushClient.httpClient.execute(request);
            Logger.log("response==" + result.getBody());
        }
        return result;
    }
}
