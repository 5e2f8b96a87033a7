/*
 * Holds the same four strings as GetBean, all, sucess, sourc and tou, with matching accessors;
 * neither class extends the other, so one can't be passed where the other is expected.
 */
package com.calrafen.fastinfo.Bean;

public class SendBean {
    String all;
    String sucess;
    String sourc;
    String tou;

    public String getAll() {
        return all;
    }

    public void setAll(String all) {
        this.all = all;
    }

    public String getSucess() {
        return sucess;
    }

    public void setSucess(String sucess) {
        this.sucess = sucess;
    }

    public String getSourc() {
        return sourc;
    }

    public void setSourc(String sourc) {
        this.sourc = sourc;
    }

    public String getTou() {
        return tou;
    }

    public void setTou(String tou) {
        this.tou = tou;
    }
}
