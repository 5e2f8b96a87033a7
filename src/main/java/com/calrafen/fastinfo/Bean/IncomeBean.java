/*
 * Groups one month's records under a title; setIcdbs stores the given list itself, so later
 * changes to that list show through getIcdbs.
 */
package com.calrafen.fastinfo.Bean;

import java.util.List;

/**
 * 收益（进账或出账）按月分组的一组。
 */
public class IncomeBean {
    private String month;// 月份，分组标题
    private String type;// 1 进账，2 出账
    private List<InComeDetailBean> icdbs;// 这个月的明细

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<InComeDetailBean> getIcdbs() {
        return icdbs;
    }

    public void setIcdbs(List<InComeDetailBean> icdbs) {
        this.icdbs = icdbs;
    }
}
