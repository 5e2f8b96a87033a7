/*
 * Holds a city's id and display name as a plain string pair with matching getters and setters.
 */
package com.calrafen.fastinfo.Bean;

/**
 * 城市列表的一项：城市id和城市名。
 */
public class CityBean {
    private String id;// 城市id
    private String value;// 城市名，例如 "北京市"

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
