/*
 * Mutable holder pairing an alias with its alias type, filled either through the setters or
 * through the two-argument constructor.
 */
package com.selmelin.push.sdk.api;

/**
 * app用户别名
 */
public class APushAlias {
    // 别名
    private String alias;
    // 别名类型
    private String aliasType;

    public APushAlias() {
    }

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

    /**
     * Arguments come type first, then alias, so swapping them quietly stores each value in the
     * other field.
     */
    public APushAlias(String aliasType, String alias) {
        this.alias = alias;
        this.aliasType = aliasType;
    }
}
