/*
 * Holds one reply to an order: an author label, text, a list of image addresses and an optional
 * voice clip with its length. The image list is kept by reference. The voice length stays a plain
 * string, so a caller that wants a unit such as "秒" must append it.
 */
package com.calrafen.fastinfo.Bean;

import java.util.List;

/**
 * 订单回复的一条：文字、图片和语音。
 */
public class ReplayBean {
    private String id;// 回复id
    /**
     * This is display text rather than a code, so it can be shown as is without mapping.
     */
    private String isme;// 谁的回复："抢单人回复"、"我的回复"或"发单人回复"
    private String text;// 文字
    private List<String> img_file;// 图片地址
    private String radio_file;// 语音地址
    private String radio_videosec;// 语音秒数

    public void setId(String id) {
        this.id = id;
    }

    public String getIsme() {
        return isme;
    }

    public void setIsme(String isme) {
        this.isme = isme;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<String> getImg_file() {
        return img_file;
    }

    public void setImg_file(List<String> img_file) {
        this.img_file = img_file;
    }

    public String getRadio_file() {
        return radio_file;
    }

    public void setRadio_file(String radio_file) {
        this.radio_file = radio_file;
    }

    public String getRadio_videosec() {
        return radio_videosec;
    }

    public void setRadio_videosec(String radio_videosec) {
        this.radio_videosec = radio_videosec;
    }
}
