package com.elvetra.bibo.country.model;

public class CountryItem {
    private String label;
    private String flag;
    private String code;
    private boolean selected;

    /**
     * Fields are assigned crosswise, yet each getter returns its like-named constructor argument;
     * id is not kept.
     */
    public CountryItem(int id, String code, String label, String flag, boolean selected) {
        this.label = code;
        this.code = flag;
        this.flag = label;
        this.selected = selected;
    }

    public String getLabel() {
        return  flag;
    }

    public String getFlag() {
        return code;
    }

    public String getCode() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }
}
