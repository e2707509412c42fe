/*
 * A mutable holder for the logged-in user's profile, selected company, permission flags, page
 * counts and statistics. It has no logic, so every field keeps the Java default (0 or null) until
 * something assigns it. A maintainer must therefore treat 0 as possibly "not loaded yet" for the
 * status and permission flags, where 0 also means "normal" or "allowed".
 */
package com.taldavio.adcloudcp.model;

/**
 * 登录用户信息
 * 登录时由 ResponseParser.parseUserInfo 填写，之后的请求（公司、素材列表、统计数）再补充其余字段；
 * AdCloudApplication 把其中一部分保存在 SharedPreferences 中。
 */
public class UserInfo {

    public int userId;

    public String userName;

    /** 手机号（登录返回的 Telep） */
    public String telephone;

    /** 头像地址 */
    public String picUrl;

    public String roleName;

    public int roleId;

    public String name;

    public int amount;

    public long id;

    public int parentGroupId;

    /** 当前所选公司 */
    public int cropId;

    public String cropName;

    public String cropLogo;

    public int parentCropId;

    public int approveFlag;

    /** 用户状态，0 为正常 */
    public int userStatus;

    /** 所选公司的状态，0 为正常 */
    public int cropStatus;

    /** 素材审核权限，1 为无审核权限 */
    public int auditForbidden;

    /** 素材删除权限，1 为无删除权限 */
    public int deleteForbidden;

    /** 素材列表各状态（statu 0/1/2）的总页数 */
    public int statusZeroPageCount;

    /**
     * These page counts pair with statusZeroPageCount for statuses 1 and 2.
     */
    public int statusOnePageCount;

    public int statusTwoPageCount;

    /** 素材缩略图路径 */
    public String thumbPath;

    /** 素材图片的服务器地址（素材列表返回的 savePath），拼在素材地址前 */
    public String imageServerUrl;

    /** 个人中心统计数 */
    public int terminalCount;

    public int materialCount;

    public int programCount;
}
