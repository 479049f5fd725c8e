/*
 * Request payload for a history query that adds a list of alias maps plus a start and end time.
 * Both times are held as strings whose format is not fixed here.
 */
package com.selmelin.push.sdk.model.request;

import java.util.List;
import java.util.Map;

public class FetchHistoryVO extends BaseVO {
    
    /**
     * 需查询的别名
     */
    private List<Map<String, String>> alias;
    
    /**
     * 结束时间
     */
    private String endTime;
    
    /**
     * 开始时间
     */
    private String startTime;
    
    public FetchHistoryVO() {
    
    }
    
    public List<Map<String, String>> getAlias() {
        return alias;
    }
    
    public String getEndTime() {
        return endTime;
    }
    
    public String getStartTime() {
        return startTime;
    }
    
    /**
     * Each list element is a string-to-string map. The list is kept as passed, not copied.
     */
    public void setAlias(List<Map<String, String>> alias) {
        this.alias = alias;
    }
    
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
    
    public FetchHistoryVO(String appId, String mqttClientId) {
        super(appId, mqttClientId);
    }
}
