/*
 * Plain event record carrying a type, name, property key, value and JSON, a client id, a status, a
 * delete-by field and a numeric pkid. It is made through three constructors that set a subset of
 * fields, or through the Builder, which copies every field and defaults status to "0". Only
 * clientId has a setter, so the other fields are fixed once the object exists.
 */
package com.selmelin.push.sdk.model;

public class APushEvent{
    
    private long pkid;
    private String eventType;
    private String eventName;
    private String propKey;
    private String propValue;
    private String propJson;
    private String clientId;
    private String status;
    private String delByField;
    
    public String getClientId() {
        return clientId;
    }
    
    public String getDelByField() {
        return delByField;
    }
    
    public String getEventName() {
        return eventName;
    }
    
    public String getEventType() {
        return eventType;
    }
    
    public long getPkid() {
        return pkid;
    }
    
    public String getPropJson() {
        return propJson;
    }
    
    public String getPropKey() {
        return propKey;
    }
    
    public String getPropValue() {
        return propValue;
    }
    
    public String getStatus() {
        return status;
    }
    
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
    
    /**
     * Prints only eventType, eventName, propKey, propValue, propJson and status. pkid, clientId
     * and delByField are left out.
     */
    @Override
    public String toString() {
        return "APushPushEvent{" +
                ", eventType='" + eventType + '\''  + ", eventName='" + eventName + '\''  + ", propKey='" + propKey
                + '\''  + ", propValue='" + propValue + '\''  + ", propJson='" + propJson + '\''  + ", status='" + status
                + '\'' + '}';
    }
    
    /**
     * Leaves propKey, propJson, clientId and delByField null and pkid at 0. status stays null
     * here, unlike the Builder's "0" default.
     */
    public APushEvent(String eventType, String eventName, String propValue) {
        this.eventType = eventType;
        this.eventName = eventName;
        this.propValue = propValue;
    }
    
    /**
     * Sets only type and value; eventName is null as well.
     */
    public APushEvent(String eventType, String propValue) {
        this.eventType = eventType;
        this.propValue = propValue;
    }
    
    /**
     * Every field keeps its Java default: null strings and pkid 0.
     */
    public APushEvent() {
    
    }
    
    /**
     * Copies each of the builder's nine fields, so an untouched builder yields status "0" and pkid
     * 0.
     */
    public APushEvent(Builder builder) {
        this.pkid = builder.pkid;
        this.eventType = builder.eventType;
        this.eventName = builder.eventName;
        this.propKey = builder.propKey;
        this.propValue = builder.propValue;
        this.propJson = builder.propJson;
        this.clientId = builder.clientId;
        this.status = builder.status;
        this.delByField = builder.delByField;
    }
    
    public static class Builder {
        
        private long pkid;
        
        private String eventType;
        
        private String eventName;
        
        private String propKey;
        
        private String propValue;
        
        private String propJson;
        
        private String clientId;
        
        /**
         * Default status for built events; the public constructors do not set it.
         */
        private String status = "0";
        
        private String delByField;
        
        /**
         * Each call makes a new event from the current values, so one builder can produce several
         * events.
         */
        public APushEvent build() {
            
            return new APushEvent(this);
        }
        
        /**
         * Every setter returns this so calls can be chained before build.
         */
        public Builder clientId(String clientId) {
            
            this.clientId = clientId;
            
            return this;
        }
        
        public Builder delByField(String delByField) {
            
            this.delByField = delByField;
            
            return this;
        }
        
        public Builder eventName(String eventName) {
            
            this.eventName = eventName;
            
            return this;
        }
        
        public Builder eventType(String eventType) {
            
            this.eventType = eventType;
            
            return this;
        }
        
        /**
         * pkid is a primitive long, so an unset value reads as 0 rather than null.
         */
        public Builder pkid(long pkid) {
            
            this.pkid = pkid;
            
            return this;
        }
        
        public Builder propJson(String propJson) {
            
            this.propJson = propJson;
            
            return this;
        }
        
        public Builder propKey(String propKey) {
            
            this.propKey = propKey;
            
            return this;
        }
        
        public Builder propValue(String propValue) {
            
            this.propValue = propValue;
            
            return this;
        }
        
        public Builder status(String status) {
            
            this.status = status;
            
            return this;
        }
    }
}
