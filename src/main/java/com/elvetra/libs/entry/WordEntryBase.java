/*
 * Holds the fields both word entry types share: the word, its meaning, its other strings, a star
 * count and the counts of right and wrong answers. Being Serializable lets the subclasses travel
 * in Intent extras, and the strings start empty.
 */
package com.elvetra.libs.entry;

import java.io.Serializable;

/** What every word entry has: the word and its practice progress. */
public class WordEntryBase implements Serializable {
    protected String word = "";
    protected String mean = "";
    protected String pro = "";
    protected String mp3 = "";
    /**
     * The practice session's save finds stored rows by word, lesson_id and cate_id together, so
     * changing any of the three on a stored entry sends its counts to a different row.
     */
    protected int cate_id;
    protected int star;
    protected int num_correct;
    protected int num_incorrect;

    public String getWord() { return word; }
    public void setWord(String word) { this.word = word; }
    public String getMean() { return mean; }
    public void setMean(String mean) { this.mean = mean; }
    public String getPro() { return pro; }
    public void setPro(String pro) { this.pro = pro; }
    public String getMp3() { return mp3; }
    public void setMp3(String mp3) { this.mp3 = mp3; }
    public int getCate_id() { return cate_id; }
    public void setCate_id(int cate_id) { this.cate_id = cate_id; }
    public int getStar() { return star; }
    public void setStar(int star) { this.star = star; }
    public int getNum_correct() { return num_correct; }
    public void setNum_correct(int num_correct) { this.num_correct = num_correct; }
    public int getNum_incorrect() { return num_incorrect; }
    public void setNum_incorrect(int num_incorrect) { this.num_incorrect = num_incorrect; }

    /** The lesson the word belongs to; the word store keeps progress per lesson. */
    protected int lesson_id;
    public int getLesson_id() { return lesson_id; }
    public void setLesson_id(int lesson_id) { this.lesson_id = lesson_id; }
}
