/*
 * Mutable holder for one company record: an int id plus info and date text, stored and returned
 * unchanged by plain getters and setters.
 */
package com.calrafen.fastinfo.Bean;

public class DiffuseCompanyBean {
    /**
     * Starts at 0 until setCompanyId runs.
     */
    private int CompanyId;
    private String CompanyInfo;
    /**
     * Kept as raw text; nothing parses or checks it.
     */
    private String CompanyDate;

    public String getCompanyDate() {
        return CompanyDate;
    }

    public void setCompanyDate(String CompanyDate) {
        this.CompanyDate = CompanyDate;
    }

    public int getCompanyId() {
        return CompanyId;
    }

    public void setCompanyId(int CompanyId) {
        this.CompanyId = CompanyId;
    }

    public String getCompanyInfo() {
        return CompanyInfo;
    }

    public void setCompanyInfo(String CompanyInfo) {
        this.CompanyInfo = CompanyInfo;
    }
}
