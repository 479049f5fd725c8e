/*
 * Mutable bean for one dictionary entry; getters return what the setters last stored, with no
 * checks.
 */
package com.selmelin.push.sdk.api;

/**
 * 字典项：一行 ApexPushDataDictionary，由 DictionaryDao 填充
 */
public class APushDict {
    /**
     * Defaults to 0 until set.
     */
    private int id;
    private String name;
    private String dictExtend;
    private String dictScope;
    /**
     * The String fields from name to remark stay null until set.
     */
    private String type;
    private String value;
    private String text;
    private String remark;
    /**
     * Plain int defaulting to 0; nothing in this class orders entries by it.
     */
    private int sort;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDictExtend() {
        return dictExtend;
    }

    public void setDictExtend(String dictExtend) {
        this.dictExtend = dictExtend;
    }

    public String getDictScope() {
        return dictScope;
    }

    public void setDictScope(String dictScope) {
        this.dictScope = dictScope;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
