/*
 * Plain mutable holder for four pending counts. Callers write the public fields directly, and only
 * the total has a getter.
 */
package com.taldavio.adcloudcp.util;

/**
 * 推送消息中的待处理数量（type 16），应用内共用一份：AdCloudApplication.getMessage()。
 * ResponseParser.parseMessage 从 errCount、matCount、totalCount、proCount 填写。
 */
public class Message {

    /** 异常数量 errCount **/
    public int abnormalCount;

    /** 素材审核数量 matCount **/
    public int materialCount;

    /** 待处理总数 totalCount **/
    public int totalCount;

    /** 节目审核数量 proCount **/
    public int programCount;

    public int getTotalCount() {
        return totalCount;
    }
}
