/*
 * Holds one credit comment as unparsed strings, so star and time stay text until a caller converts
 * them.
 */
package com.calrafen.fastinfo.Bean;

/**
 * 诚信评论的一项。
 */
public class CommentBean {
    private String name;// 评论人
    private String star;// 星级 "1" 到 "5"
    private String text;// 评论内容
    /**
     * Raw seconds kept as text; turning them into a readable time is left to whoever displays the
     * comment.
     */
    private String time;// 评论时间，秒
    private String uid;// 评论人id

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
