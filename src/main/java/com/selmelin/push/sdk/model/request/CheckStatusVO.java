/*
 * Request payload that adds three status codes (conn, dict and sub), text notes for conn and sub,
 * and a list of TokenError entries to the base fields. The codes are boxed Integers, so an unset
 * code reads as null rather than 0. The list is stored by reference, not copied.
 */
package com.selmelin.push.sdk.model.request;

import com.selmelin.push.sdk.model.TokenError;

import java.util.List;

public class CheckStatusVO extends BaseVO {
    
    private Integer conn;
    
    private String connNote;
    
    private Integer dict;
    
    private Integer sub;
    
    private String subNote;
    
    private List<TokenError> tokenErrorList;
    
    /**
     * The only constructor; it passes the two ids up to BaseVO.
     */
    public CheckStatusVO(String appId, String mqttClientId) {
        
        super(appId, mqttClientId);
    }
    
    public Integer getConn() {
        return conn;
    }
    
    public String getConnNote() {
        return connNote;
    }
    
    public Integer getDict() {
        return dict;
    }
    
    public Integer getSub() {
        return sub;
    }
    
    public String getSubNote() {
        return subNote;
    }
    
    public List<TokenError> getTokenErrorList() {
        return tokenErrorList;
    }
    
    public void setConn(Integer conn) {
        this.conn = conn;
    }
    
    public void setConnNote(String connNote) {
        this.connNote = connNote;
    }
    
    public void setDict(Integer dict) {
        this.dict = dict;
    }
    
    public void setSub(Integer sub) {
        this.sub = sub;
    }
    
    public void setSubNote(String subNote) {
        this.subNote = subNote;
    }
    
    public void setTokenErrorList(List<TokenError> tokenErrorList) {
        this.tokenErrorList = tokenErrorList;
    }
}
