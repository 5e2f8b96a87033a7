/*
 * Mutable holder for one entry of four text fields, name, rating, text and time, each stored and
 * returned unchanged through its own getter and setter.
 */
package com.calrafen.fastinfo.Bean;

public class SincerityBean {
    private String sincerutyName;
    /**
     * Rating is held as a String, so no numeric range is enforced and any text is accepted.
     */
    private String sincerutyRating;
    private String sincerutyText;
    private String sincerutyTime;

    public String getSincerutyName() {
        return sincerutyName;
    }

    public void setSincerutyName(String sincerutyName) {
        this.sincerutyName = sincerutyName;
    }

    public String getSincerutyRating() {
        return sincerutyRating;
    }

    public void setSincerutyRating(String sincerutyRating) {
        this.sincerutyRating = sincerutyRating;
    }

    public String getSincerutyText() {
        return sincerutyText;
    }

    public void setSincerutyText(String sincerutyText) {
        this.sincerutyText = sincerutyText;
    }

    public String getSincerutyTime() {
        return sincerutyTime;
    }

    public void setSincerutyTime(String sincerutyTime) {
        this.sincerutyTime = sincerutyTime;
    }
}
