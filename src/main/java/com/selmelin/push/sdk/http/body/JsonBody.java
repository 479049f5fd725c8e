/*
 * Wraps any object and serializes it to JSON text with fastjson each time content is called.
 * Instances are made only through the nested Builder.
 */
package com.selmelin.push.sdk.http.body;

import com.alibaba.fastjson.JSON;

public class JsonBody implements Body {

    private Object value;

    @Override
    public String content() {
        // Serialization runs on every call, so later changes to the wrapped object show up in the
        // next result.
        return JSON.toJSONString(value);
    }

    private JsonBody(Builder builder) {
        value = builder.value;
    }

    public static class Builder {

        private Object value;

        public Builder value(Object value) {
            this.value = value;
            return this;
        }

        public JsonBody build() {
            return new JsonBody(this);
        }
    }

}
