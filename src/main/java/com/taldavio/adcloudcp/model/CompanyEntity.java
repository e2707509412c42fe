/*
 * A company record used in the company list, including its remaining terminal quota and whether
 * the user has selected it.
 */
package com.taldavio.adcloudcp.model;

/**
 * 公司信息
 */
public class CompanyEntity {

    public int cropId;

    public String cropName;

    public int parentCropId;

    /** 剩余可注册终端数 */
    public int terminalAmount;

    public String cropLogo;

    /** 公司状态，0 为正常 */
    public int status;

    /** 在公司列表中是否被选中 */
    public boolean selected;
}
