/*
 * Holds one translation string; setMeanMain writes what getMain returns.
 */
package com.elvetra.libs.entry;

/** The translation of a word. */
public class Mean {
    private String main = "";

    public String getMain() { return main; }
    public void setMeanMain(String main) { this.main = main; }
}
