package edu.cmu.pocketsphinx;

// Stands in for the pocketsphinx recognition result (Hypothesis: its text).

public class d_2 {
    private final String hypstr;

    public d_2(String hypstr) {
        this.hypstr = hypstr;
    }

    public String a() {
        return hypstr;
    }

    public String getHypstr() {
        return hypstr;
    }
}
