/*
 * Serializable lesson record that AssetDatabase fills through setters from the lesson table. Its
 * image file names are derived from the id rather than stored. getBackground and getLessonImage
 * both hash a key built from the id, so the id must be set before either is called.
 */
package com.elvetra.bibo.modules.home.models;

import com.elvetra.bibo.util.AppUtils;
import com.elvetra.bibo.modules.lesson.models.WordModel;

import java.io.Serializable;
import java.util.List;

public class LessonModel implements Serializable {
    static final long serialVersionUID = 1L;
    /**
     * Values used for type.
     */
    public static final int TYPE_GRID = 0;
    public static final int TYPE_MAP = 1;

    /**
     * Values used for vip.
     */
    public static final int FREE = 0;
    public static final int VIP = 1;

    private int id;
    private int topicId;
    private int weight;
    /**
     * Defaults to 0 until it is set from the database row.
     */
    private int delta = 0;
    private String name;
    private String mean;
    private int type;
    private int vip;
    /**
     * getLessonsByTopic does not fill this, so it stays null until setLstWords is called.
     */
    private List<WordModel> lstWords;

    /**
     * For id 7 the key is "img7_bgASSET_SALT". The result is the 32-character lowercase hex MD5 of
     * that key, or an empty string if hashing fails.
     */
    public String getBackground(){
        String key = new StringBuilder("img").append(getId()).append("_bgASSET_SALT").toString();
        return AppUtils.md5(key);
    }

    public int getDelta() {
        return delta;
    }

    public int getId() {
        return id;
    }

    public String getLessonImage() {
        // Differs from getBackground only by lacking "_bg", so a lesson's two image names never
        // come from the same key.
        String key = new StringBuilder("img").append(getId()).append("ASSET_SALT").toString();
        return AppUtils.md5(key);
    }

    public void setLessonImage(String lessonImgName) {

    }

    public List<WordModel> getLstWords() {
        return lstWords;
    }

    public String getMean() {
        return mean;
    }

    public String getName() {
        return name;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getType() {
        return type;
    }

    public int getVip() {
        return vip;
    }

    public int getWeight() {
        return weight;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLstWords(List<WordModel> lstWords) {
        this.lstWords = lstWords;
    }

    public void setMean(String mean) {
        this.mean = mean;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
