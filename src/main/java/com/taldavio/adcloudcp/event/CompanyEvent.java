/*
 * EventBus message carrying the company that CompanySelectDialog switched to, set through
 * setCompany before posting.
 */
package com.taldavio.adcloudcp.event;

import com.taldavio.adcloudcp.model.CompanyEntity;

/**
 * 项目名称：AdCloudCp
 *
 * 说明:公司信息改变
 */
public class CompanyEvent {
    public CompanyEntity company;

    public void setCompany(CompanyEntity company) {
        this.company = company;
    }

    public CompanyEntity getCompany() {
        return company;
    }
}
