/*
 * Mutable bean for the alias arguments; nothing is checked when values are set.
 */
package com.selmelin.live_push.model;

/**
 * The {aliasType, alias} arguments of bindAlias and unBindAlias.
 */
public class LivePushFlutterAlias {
    /**
     * Unset fields stay null.
     */
    private String aliasType;
    private String alias;

    public String getAliasType() {
        return aliasType;
    }

    public void setAliasType(String aliasType) {
        this.aliasType = aliasType;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
