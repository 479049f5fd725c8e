/*
 * Maps the notice-status strings "1" (normal) and "0" (do not disturb) to enum constants and back.
 */
package com.selmelin.push.sdk.api;

import android.text.TextUtils;

import com.selmelin.push.sdk.common.Logger;

/**
 * 消息提醒状态
 */
public enum APushRejectNoticeStatus {
    //正常
    APushRejectNoticeStatusNormal("1"),
    //免打扰
    APushRejectNoticeStatusReject("0");

    private String value;

    APushRejectNoticeStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Falls back to normal for anything it cannot match: null or empty input, an unknown string
     * such as "2", or an exception, which is logged first.
     */
    public static APushRejectNoticeStatus getStatusByValue(String value) {
        try {
            if (TextUtils.isEmpty(value)) {
                return APushRejectNoticeStatusNormal;
            }
            for (APushRejectNoticeStatus status : APushRejectNoticeStatus.values()) {
                // Uses exact equals on the stored value, so " 1" with a leading space matches
                // nothing and yields normal.
                if (status.getValue().equals(value)) {
                    return status;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return APushRejectNoticeStatusNormal;
    }
}
