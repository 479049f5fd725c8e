package com.selmelin.push.sdk.model.request;

import java.util.List;

/**
 * One batch of exported log lines sent with the reportLog event.
 */
public class ReportLoggerVO extends BaseVO {

    private List<String> info;

    public ReportLoggerVO(String appId, String mqttClientId) {
        super(appId, mqttClientId);
    }

    public List<String> getInfo() {
        return info;
    }

    public void setInfo(List<String> info) {
        this.info = info;
    }
}
