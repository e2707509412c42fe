package com.taldavio.adcloudcp.event;

/**
 * 项目名称：AdCloudCp
 *
 * 说明:素材改变
 */
public class MaterialChangedEvent {
}
