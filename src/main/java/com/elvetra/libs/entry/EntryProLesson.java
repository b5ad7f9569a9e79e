/*
 * Holds one lesson of the speaking screens as a Serializable bean, so a whole lesson can be put in
 * an Intent extra. Its string fields start as empty strings. Only id, cate_id and name have
 * setters in this class; the other fields are only read.
 */
package com.elvetra.libs.entry;

import java.io.Serializable;

/** A lesson of the speaking screens; travels in the "entry" extra. */
public class EntryProLesson implements Serializable {
    private int id;
    private int cate_id;
    private int phatamtienganh_cate_id;
    private int order;
    private String name = "";
    private String mean = "";
    private String des = "";
    private String mp3 = "";

    public EntryProLesson() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCate_id() { return cate_id; }
    public void setCate_id(int cate_id) { this.cate_id = cate_id; }
    public int getPhatamtienganh_cate_id() { return phatamtienganh_cate_id; }
    public int getOrder() { return order; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMean() { return mean; }
    public String getDes() { return des; }
    public String getMp3() { return mp3; }
}
