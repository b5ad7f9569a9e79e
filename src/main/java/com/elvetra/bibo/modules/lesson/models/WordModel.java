/*
 * Holds one lesson word: its name, meaning in the user's language, scale, weight, lesson id and
 * position on the lesson scene, and it implements Serializable. The audio and image file names are
 * derived by hashing the word name with a fixed prefix and suffix, so words with the same name
 * share the same files.
 */
package com.elvetra.bibo.modules.lesson.models;

import com.elvetra.bibo.util.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class WordModel implements Serializable
{
    /**
     * When the lesson frame places words, it replaces a position of 0 with minus this value.
     */
    public static final int DEFAULT_SIZE = 256;
    public static final int MAX_X = 1700;
    public static final int MAX_Y = 900;

    static final long serialVersionUID = 2;
    /**
     * Starts empty and stays empty when setMean skips the language or fails to read it.
     */
    private String mean = "";
    private String name = "";
    /**
     * Multiplies the tile's box width and height when the frame builds it, so 1.0 keeps the box at
     * its resource size.
     */
    private float scale = 1.0f;
    private int lessonId;
    private int weight;
    private int posX;
    private int posY;

    // Picks the meaning for the given language from a JSON object keyed by language code
    public void setMean(String json, String language)
    {
        // Null, empty, "en" and "other" leave the meaning as it was.
        if (language == null || language.equals("") || language.equals("en") || language.equals("other")) {
            return;
        }
        // Malformed JSON, or JSON without a key for the language, throws inside the try. The
        // exception is swallowed and the meaning keeps its previous value.
        try {
            JSONObject meanJson = new JSONObject(json);
            mean = meanJson.getString(language);
        } catch (Exception e)
        {
        }
    }

    /**
     * The same name always gives the same hash. The "audio" and "img" prefixes keep a word's audio
     * name and image name different.
     */
    public String getAudioName()
    {
        return AppUtils.md5("audio" + getName() + "Elvetra2016");
    }

    public String getImageName()
    {
        return AppUtils.md5("img" + getName() + "Elvetra2016");
    }

    public int getLessonId() {
        return lessonId;
    }

    public String getMean() {
        return mean;
    }

    public String getName() {
        return name;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public float getScale() {
        return scale;
    }

    public int getWeight() {
        return weight;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
