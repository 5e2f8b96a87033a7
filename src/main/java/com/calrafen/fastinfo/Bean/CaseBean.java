/*
 * Holds one order row as plain strings, each with its own getter and setter, with no checks or
 * conversion on the way in or out.
 */
package com.calrafen.fastinfo.Bean;

/**
 * 订单列表的一项（我发布的、我抢的单及其缓存表）。距离和时间是解析时已格式化好的文字，
 * 例如 "1.23km"、"3天前"。
 */
public class CaseBean {
    private String id;// 订单id
    private String address;// 地址
    private String image;// 图片地址
    private String type;// 1 应急呼，2 急寻人
    private String time;// 发布于多久以前
    private String distance;// 距离
    private String money;// 金额
    /**
     * Codes stay as text, so any branch on state has to compare strings such as "2", not numbers,
     * and an unset state stays null.
     */
    private String state;// 0 等待中，1 已抢单，2 已成交，3 已失效
    private String ltime;// 剩余时间

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLtime() {
        return ltime;
    }

    public void setLtime(String ltime) {
        this.ltime = ltime;
    }
}
