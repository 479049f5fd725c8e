/*
 * Request payload naming a category together with an alias and an alias type, added to the base
 * fields. All three are plain strings with setters.
 */
package com.selmelin.push.sdk.model.request;

public class IgnoreCategoryVO extends BaseVO {
    
    /**
     * 别名
     */
    private String	alias;
    
    /**
     * 别名类型
     */
    private String aliasType;
    
    /**
     * 分类名
     */
    private String category;
    
    /**
     * Leaves the ids null; use the two-argument constructor or the base setters to fill them.
     */
    public IgnoreCategoryVO() {
    
    }
    
    public String getAlias() {
        return alias;
    }
    
    public String getAliasType() {
        return aliasType;
    }
    
    public String getCategory() {
        return category;
    }
    
    public void setAlias(String alias) {
        this.alias = alias;
    }
    
    public void setAliasType(String aliasType) {
        this.aliasType = aliasType;
    }
    
    public void setCategory(String category) {
        this.category = category;
    }
    
    public IgnoreCategoryVO(String appId, String mqttClientId) {
        super(appId, mqttClientId);
    }
}
