/*
 * Empty message posted on the EventBus; UseScenarioActivity finishes when it receives one.
 */
package com.taldavio.adcloudcp.event;

/**
 * 项目名称：AdCloudCp
 *
 * 说明:关闭事件
 */
public class CloseEvent {
    public CloseEvent(){}
}
