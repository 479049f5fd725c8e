/*
 * Mutable log entry pairing text content with a boxed log time, which may be null since it is a
 * Long.
 */
package com.selmelin.push.sdk.model;

public class APushLogger {
    
    private String	content;
    
    private Long	logTime;
    
    public String getContent() {
        return content;
    }
    
    public Long getLogTime() {
        return logTime;
    }
    
    public void setContent(String content) {
        this.content = content;
    }
    
    public void setLogTime(Long logTime) {
        this.logTime = logTime;
    }
    
    /**
     * Sets both fields at once; there is no no-argument constructor.
     */
    public APushLogger(String content, Long logTime) {
        this.content = content;
        this.logTime = logTime;
    }
}
