/*
 * Holds one income record as a day and an amount, with equality and hashing based on both
 * together.
 */
package com.calrafen.fastinfo.Bean;

/**
 * 收益明细的一条：日期和金额。日期和金额都相同的两条算作同一条。
 */
public class InComeDetailBean {
    private String day;// 日期
    private String money;// 金额

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof InComeDetailBean)) {
            return false;
        }
        InComeDetailBean other = (InComeDetailBean) o;
        // String.valueOf turns a null field into the text "null", so beans such as (null, "5") and
        // (null, "5") compare equal instead of throwing.
        return String.valueOf(day).equals(String.valueOf(other.day))
                && String.valueOf(money).equals(String.valueOf(other.money));
    }

    @Override
    public int hashCode() {
        // Built from the same two values that equals compares, so equal records always produce the
        // same hash, which hash-based sets rely on.
        return String.valueOf(day).hashCode() * 31 + String.valueOf(money).hashCode();
    }
}
