/*
 * Carries a word with the language it is translated from and the language it is translated to. The
 * no-argument constructor leaves all three fields null until the setters fill them.
 */
package com.elvetra.libs.entry;

/** A word to translate and the two languages. */
public class TranslateEntry {
    private String word;
    private String from;
    private String to;

    public TranslateEntry() {
    }

    public TranslateEntry(String word, String from, String to) {
        this.word = word;
        this.from = from;
        this.to = to;
    }

    public String getWord() { return word; }
    public void setWord(String word) { this.word = word; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getTo() { return to; }
    public void setTo(String to) { this.to = to; }
}
