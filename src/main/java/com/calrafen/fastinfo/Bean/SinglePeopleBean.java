/*
 * Holds one person who took an order, with id, nickname, phone, avatar address and credit all kept
 * as strings.
 */
package com.calrafen.fastinfo.Bean;

/**
 * 抢了这个订单的人。
 */
public class SinglePeopleBean {
    private String uid;// 用户id
    private String name;// 昵称
    private String mobile;// 手机号
    private String face;// 头像地址
    /**
     * Expected to be a whole number as text: IndentDetailActivity passes it to Integer.parseInt
     * for a rating bar, so "4" shows four stars while null or "4.5" throws there.
     */
    private String getcerity;// 获得的诚信

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getGetcerity() {
        return getcerity;
    }

    public void setGetcerity(String getcerity) {
        this.getcerity = getcerity;
    }
}
