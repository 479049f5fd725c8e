/*
 * Copies connection settings from a LivePushServer into push SDK option objects. convert picks the
 * work from the runtime types: a LivePushServer paired with APushOptions fills the socket
 * connection options, and paired with an APushHttpOption.Builder fills the HTTP settings. Any
 * other pairing leaves the result untouched. Certificate files are opened as FileInputStreams and
 * passed to the SDK. If a file fails to open, the error is printed and the settings outside that
 * try block are still applied.
 */
package com.selmelin.live_push.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.selmelin.live_push.model.LivePushDomain;
import com.selmelin.live_push.model.LivePushHttpOption;
import com.selmelin.live_push.model.LivePushServer;
import com.selmelin.push.sdk.api.APushHttpOption;
import com.selmelin.push.sdk.api.APushOptions;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class LivePushInitAdapter<T> implements ILivePushAdapter<T> {
    @Override
    public void convert(Context context, Object object, T result) {
        if(object instanceof LivePushServer) {
            if(result instanceof APushOptions) {
                getOptions(context, (LivePushServer) object, (APushOptions) result);
            }else if(result instanceof APushHttpOption.Builder) {
                getHttpOptions(context, (LivePushServer) object, (APushHttpOption.Builder) result);
            }
        }
    }


    /**
     * @param options {@link com.selmelin.push.sdk.api.APushOptions}
     */
    private void getOptions(Context context, LivePushServer server, APushOptions options) {
        List<String> urlList = new ArrayList();
        List<LivePushDomain> domainList = server.getHost();
        for (LivePushDomain domain : domainList) {
            urlList.add(String.format("%s:%s", domain.getHost(), domain.getPort()));
        }
        options.setServerUrls(urlList.toArray(new String[0]));
        if(server.isTls()) {
            // Certificate mode 0 means single-sided SSL and 1 means two-way; any other value
            // leaves the authentication type as it was.
            int mode = server.getCertificateMode();
            if(mode == 0) {
                options.setAuthenticateType(APushOptions.SSL_SINGLE);
            } else if(mode == 1) {
                options.setAuthenticateType(APushOptions.SSL_DOUBLE);
            }

            // If the CA file cannot be opened, the client key is not set either, but the client
            // id, user and connection settings below still run.
            try {
                if (!TextUtils.isEmpty(server.getDerPath())) {
                    options.setCaKeyInputStream(new FileInputStream(new File(server.getDerPath())));
                }
                // The client key and its password are applied only for two-way mode, and the
                // password is set even when no P12 path is given.
                if (mode == 1) {
                    String p12Path = server.getP12Path();
                    if (!TextUtils.isEmpty(p12Path)) {
                        options.setClientKeyInputStream(new FileInputStream(new File(p12Path)));
                    }
                    options.setClientKeyKeyPwd(server.getP12Password());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Multi-client mode is the default and is replaced only when the server's client id mode
        // is 1.
        options.setClientIdMode(APushOptions.CLIENT_MODE_MULTI);
        if (server.getClientIdMode() == 1) {
            options.setClientIdMode(APushOptions.CLIENT_MODE_SINGLE);
        }
        String authUserName = server.getAuthUserName();
        if (!TextUtils.isEmpty(authUserName)) {
            options.setUserName(authUserName);
        }
        // The password is passed even when empty, unlike the user name, which is set only when
        // non-empty.
        options.setPassword(server.getAuthPassword());
        options.setAutoCloseConnection(server.isAutoCloseConnection());
    }

    /**
     * @param builder {@link com.selmelin.push.sdk.api.APushHttpOption.Builder}
     */
    private void getHttpOptions(Context context, LivePushServer server, APushHttpOption.Builder builder) {
        LivePushHttpOption option = server.getHttpOption();
        // Without an HTTP option the builder is left unchanged.
        if (option != null) {
            builder.host(option.getHost());
            builder.port(option.getPort());
            builder.sslDomain(option.getIgnoreDomain());
            builder.ssl(option.isTLS());
            // HTTP SSL mode values differ from the socket certificate mode: -1 skips verification,
            // 1 is single, 2 is double, and any other value such as 0 leaves the mode unset.
            if (option.getMode() == -1) {
                builder.sslMode(APushHttpOption.SSL_SKIP);
            } else if (option.getMode() == 1) {
                builder.sslMode(APushHttpOption.SSL_SINGLE);
            } else if (option.getMode() == 2) {
                builder.sslMode(APushHttpOption.SSL_DOUBLE);
            }
            try {
                // The store password is set before its stream, and the store is set only when a
                // P12 path exists; a failure opening that file also skips the trust store.
                if (!TextUtils.isEmpty(option.getP12Path())) {
                    builder.clientStorePwd(option.getP12Password());
                    builder.clientStore(new FileInputStream(new File(option.getP12Path())));
                }
                if (!TextUtils.isEmpty(option.getCerPath())) {
                    builder.trustStore(new FileInputStream(new File(option.getCerPath())));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
