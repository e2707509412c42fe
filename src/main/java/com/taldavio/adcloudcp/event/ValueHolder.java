/*
 * Mutable holder for a single int, reachable through the public field or its getter and setter.
 */
package com.taldavio.adcloudcp.event;

/**
 * 项目名称：AdCloudCp
 */
public class ValueHolder {
    public int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
