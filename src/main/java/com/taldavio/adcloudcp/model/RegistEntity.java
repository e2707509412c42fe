/*
 * The result of registering a terminal: a result code and the remaining terminal quota.
 */
package com.taldavio.adcloudcp.model;

/**
 * 终端注册结果
 */
public class RegistEntity {

    public String resultCode;

    /** 注册后剩余可注册终端数 */
    public int amount;
}
