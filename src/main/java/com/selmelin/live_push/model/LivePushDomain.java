package com.selmelin.live_push.model;

/**
 * One MQTT server address from the Dart init arguments, e.g. host "tcp://127.0.0.1" and port 1883.
 */
public class LivePushDomain {
    private String host;
    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
