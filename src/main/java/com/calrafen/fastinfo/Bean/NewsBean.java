/*
 * Holds one message's id, title and send time as strings; the time is raw seconds, so formatting
 * it is left to the display side.
 */
package com.calrafen.fastinfo.Bean;

/**
 * 我的消息的一条。
 */
public class NewsBean {
    private String id;// 消息id
    private String title;// 标题
    private String date;// 时间，秒

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
