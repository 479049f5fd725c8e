/*
 * Request payload that adds an alias and its alias type to the shared base fields, with appId and
 * client id set at construction.
 */
package com.selmelin.push.sdk.model.request;

public class AliasVO extends BaseVO {
    
    /**
     * Both ids must be given here, since no other constructor exists.
     */
    public AliasVO(String appId, String mqttClientId) {
        
        super(appId, mqttClientId);
    }
    
    /**
     * 别名
     */
    private String	alias;
    
    /**
     * 别名类型
     */
    private String aliasType;
    
    public String getAlias() {
        return alias;
    }
    
    public String getAliasType() {
        return aliasType;
    }
    
    public void setAlias(String alias) {
        this.alias = alias;
    }
    
    public void setAliasType(String aliasType) {
        this.aliasType = aliasType;
    }
}
