/*
 * Immutable value holder for one selectable country entry: the constructor sets the code, label,
 * flag and selected state, and the getters only read them back.
 */
package com.elvetra.bibo.country.model;

public class CountryItem {
    private String label;
    private String flag;
    private String code;
    /**
     * Fixed at construction; no setter changes it later.
     */
    private boolean selected;

    /**
     * id is not kept.
     */
    public CountryItem(int id, String code, String label, String flag, boolean selected) {
        this.code = code;
        this.flag = flag;
        this.label = label;
        this.selected = selected;
    }

    public String getLabel() {
        return  label;
    }

    public String getFlag() {
        return flag;
    }

    public String getCode() {
        return code;
    }

    public boolean isSelected() {
        return selected;
    }
}
