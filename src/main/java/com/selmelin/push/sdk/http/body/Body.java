/*
 * Contract for an HTTP request body that renders itself as a string.
 */
package com.selmelin.push.sdk.http.body;

public interface Body {

    public String content();
}
