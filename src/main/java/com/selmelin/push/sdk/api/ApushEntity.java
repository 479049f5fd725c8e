/*
 * Holds one push event or message as a mutable bean: channel and token, a status code and note, an
 * MQTT event name, title, content, extras, badge count, an app-active flag and free-form params.
 * Instances come only through Builder, since the constructor is private: chained builder calls
 * collect values, and build() hands the builder to the constructor, which copies all eleven
 * fields. The public setters still let any field change after building.
 */
package com.selmelin.push.sdk.api;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class ApushEntity implements Serializable {

    //推送通道
    private String channel;

    //推送令牌
    private String token;

    //状态码
    private int code;

    //状态说明
    private String note;

    //Mqtt事件名称
    private String mqttEventName;

    //消息标题
    private String title;

    //消息正文
    private String content;

    //消息中的扩展消息
    private JSONObject extras;

    //appBadge
    private int badge;

    //应用是否处于活跃状态
    private boolean appActive;

    //事件携带的参数
    private JSONObject params;

    public int getBadge() {
        return badge;
    }

    public String getChannel() {
        return channel;
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the stored object itself, so edits made through it change this entity and anything
     * else sharing that object.
     */
    public JSONObject getExtras() {
        return extras;
    }

    public String getMqttEventName() {
        return mqttEventName;
    }

    public String getNote() {
        return note;
    }

    public JSONObject getParams() {
        return params;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public boolean isAppActive() {
        return appActive;
    }

    public void setAppActive(boolean appActive) {
        this.appActive = appActive;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    public void setMqttEventName(String mqttEventName) {
        this.mqttEventName = mqttEventName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Copies each builder field by reference, so extras and params are shared objects: two build()
     * calls on one builder without a fresh extras() call give both entities the same default
     * JSONObject, and writing to one entity's extras shows in the other.
     */
    private ApushEntity(Builder builder) {
        this.channel = builder.channel;
        this.token = builder.token;
        this.code = builder.code;
        this.note = builder.note;
        this.mqttEventName = builder.mqttEventName;
        this.title = builder.title;
        this.content = builder.content;
        this.extras = builder.extras;
        this.badge = builder.badge;
        this.appActive = builder.appActive;
        this.params = builder.params;
    }


    /**
     * Defaults differ from the entity's bare field values: code starts at -1 rather than 0, and
     * extras starts as an empty JSONObject rather than null. An entity built with only title() set
     * thus reports code -1 and empty, non-null extras, while params stays null.
     */
    public static class Builder {

        //推送通道
        private String channel;

        //推送令牌
        private String token;

        //状态码
        private int code = -1;

        //状态说明
        private String note;

        //Mqtt事件名称
        private String mqttEventName;

        //消息标题
        private String title;

        //消息正文
        private String content;

        //消息中的扩展消息
        private JSONObject extras = new JSONObject();

        //appBadge
        private int badge;

        //应用是否处于活跃状态
        private boolean appActive;

        //事件携带的参数
        private JSONObject params;

        public Builder appActive(boolean appActive) {
            this.appActive = appActive;
            return this;
        }

        public Builder badge(int badge) {
            this.badge = badge;
            return this;
        }

        /**
         * Each call makes a new entity from the builder's current values, so one builder can be
         * changed and built again.
         */
        public ApushEntity build() {
            return new ApushEntity(this);
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        /**
         * Replaces the default empty object outright; passing null makes the built entity's extras
         * null.
         */
        public Builder extras(JSONObject extras) {
            this.extras = extras;
            return this;
        }

        public Builder mqttEventName(String mqttEventName) {
            this.mqttEventName = mqttEventName;
            return this;
        }

        public Builder note(String note) {
            this.note = note;
            return this;
        }

        public Builder params(JSONObject params) {
            this.params = params;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

    }

}
