package com.taldavio.adcloudcp.util;

/**
 * 推送消息中的待处理数量（type 16），应用内共用一份：AdCloudApplication.getMessage()。
 * ResponseParser.parseMessage 复用这几个字段：type 为异常数(errCount)，status 为素材审核数(matCount)，
 * code 为总数(totalCount)，extra 为节目审核数(proCount)。
 */
public class Message {

    /** 异常数量 errCount **/
    public int type;

    /** 素材审核数量 matCount **/
    public int status;

    /** 待处理总数 totalCount **/
    public int code;

    /** 节目审核数量 proCount **/
    public int extra;

    public int getTotalCount() {
        return code;
    }
}
