/*
 * Holds one nearby order exactly as the server sent it, with every value as a string, including
 * coordinates that a caller must parse before using them. Identity rests on id alone, so
 * collections built on equals and hashCode treat a refreshed copy of an order, with a new
 * distance, state or remaining time, as the same entry. A later copy therefore cannot be added
 * beside an older one with the same id.
 */
package com.calrafen.fastinfo.Bean;

/**
 * 附近的订单。距离（米）和时间（秒）是服务器返回的原值。id 相同的两个订单算作同一个。
 */
public class NearbyBean {
    private String id;// 订单id
    private String address;// 地址
    private String image;// 图片地址
    private String type;// 1 应急呼，2 急寻人
    /**
     * Raw metres, not the formatted text CaseBean holds; for example "1230" rather than "1.23km".
     */
    private String distance;// 距离，米
    private String money;// 金额
    private String time;// 发布时间，秒
    private String state;// 订单状态
    private String ltime;// 剩余时间
    private String lat;// 纬度
    private String lng;// 经度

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NearbyBean)) {
            return false;
        }
        // A null id becomes the text "null", so two beans that both lack an id are equal instead
        // of throwing.
        return String.valueOf(id).equals(String.valueOf(((NearbyBean) o).id));
    }

    @Override
    public int hashCode() {
        // Hashes id only, keeping it consistent with equals.
        return String.valueOf(id).hashCode();
    }
}
