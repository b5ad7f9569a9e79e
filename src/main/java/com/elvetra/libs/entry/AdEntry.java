/*
 * Serializable data object for one advertised app; its string fields start empty, so getters
 * return an empty string until a setter runs.
 */
package com.elvetra.libs.entry;

import java.io.Serializable;

/** An app advertised in the ad list and the popup; travels in the "item_show_ad" extra. */
public class AdEntry implements Serializable {
    private String appname = "";
    private String icon = "";
    private String banner = "";
    private String pack = "";
    private String des = "";
    private int num_popup;

    public String getAppname() { return appname; }
    public void setAppname(String appname) { this.appname = appname; }
    public String getIcon() { return icon; }
    /**
     * A null icon is stored as an empty string, while the other setters store null as given.
     */
    public void setIcon(String icon) { this.icon = icon == null ? "" : icon; }
    public String getBanner() { return banner; }
    public String getPack() { return pack; }
    public void setPack(String pack) { this.pack = pack; }
    public String getDes() { return des; }
    public void setDes(String des) { this.des = des; }
    public void setNum_popup(int num_popup) { this.num_popup = num_popup; }
}
