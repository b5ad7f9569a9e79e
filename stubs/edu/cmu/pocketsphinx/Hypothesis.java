/*
 * Holds only the text, without the score that pocketsphinx also gives.
 */
package edu.cmu.pocketsphinx;

// Stands in for the pocketsphinx recognition result (Hypothesis: its text).

public class Hypothesis {
    private final String hypstr;

    public Hypothesis(String hypstr) {
        this.hypstr = hypstr;
    }

    public String getHypstr() {
        return hypstr;
    }
}
