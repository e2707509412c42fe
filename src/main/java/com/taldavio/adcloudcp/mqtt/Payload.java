/*
 * Holds a text value and two untyped objects, extra and tag, behind plain getters and setters,
 * with no checks or copying; all start null.
 */
package com.taldavio.adcloudcp.mqtt;

public class Payload {
    private String text;
    private Object extra;
    private Object tag;
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
