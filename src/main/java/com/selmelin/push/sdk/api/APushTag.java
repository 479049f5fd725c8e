/*
 * Mutable tag description made of a code and a nick, optionally tied to an alias and its alias
 * type.
 */
package com.selmelin.push.sdk.api;

/**
 * 标签
 */
public class APushTag {
    // 标签编码
    private String code;
    //别名类型
    private String aliasType;
    //昵称
    private String nick;
    //其他标识
    private String alias;

    /**
     * All four fields start null.
     */
    public APushTag() {
    }

    public String getAlias() {
        return alias;
    }

    public String getAliasType() {
        return aliasType;
    }

    public String getCode() {
        return code;
    }

    public String getNick() {
        return nick;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAliasType(String aliasType) {
        this.aliasType = aliasType;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * This form leaves aliasType and alias null.
     */
    public APushTag(String code, String nick) {
        this.code = code;
        this.nick = nick;
    }

    /**
     * Parameters run code, nick, aliasType, alias, which differs from the field order, so
     * positional mix-ups still compile.
     */
    public APushTag(String code, String nick, String aliasType, String alias) {
        this.code = code;
        this.nick = nick;
        this.aliasType = aliasType;
        this.alias = alias;
    }
}
