/*
 * Pairs an SQL fragment of ? placeholders with the list of string arguments bound to them. Both
 * can be set through a constructor or through setters.
 */
package com.selmelin.push.sdk.model;

import java.util.List;

public class AliasSqlParam {
    
    /**
     * ?占位符
     */
    private String placeholder;
    
    /**
     * ?占位符对应的参数列表
     */
    private List<String> argsList;
    
    public AliasSqlParam() {}
    
    public List<String> getArgsList() {
        return argsList;
    }
    
    public String getPlaceholder() {
        return placeholder;
    }
    
    public void setArgsList(List<String> argsList) {
        this.argsList = argsList;
    }
    
    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }
    
    /**
     * Stores the list reference as passed. Nothing checks that its size matches the number of ?
     * marks.
     */
    public AliasSqlParam(String placeholder, List<String> argsList) {
        this.placeholder = placeholder;
        this.argsList = argsList;
    }
}
