/*
 * A media item with its uploader, name, format, storage path and upload time.
 */
package com.taldavio.adcloudcp.model;

/**
 * 素材
 */
public class Material {

    public int id;

    /** 上传人 */
    public String createBy;

    /** 素材名称 */
    public String resName;

    /** 素材格式，如 jpg、MP4、txt */
    public String format;

    /** 素材地址，相对于 UserInfo.imageServerUrl */
    public String saveStorageUrl;

    public String thumbnailUrl;

    /** 上传时间 */
    public String createTime;

    /**
     * The getters expose the fields under different names: getUploader returns createBy, getName
     * returns resName, getUrl returns saveStorageUrl and getUploadTime returns createTime.
     */
    public int getId() {
        return id;
    }

    public String getUploader() {
        return createBy;
    }

    public String getName() {
        return resName;
    }

    public String getUrl() {
        return saveStorageUrl;
    }

    public String getUploadTime() {
        return createTime;
    }
}
