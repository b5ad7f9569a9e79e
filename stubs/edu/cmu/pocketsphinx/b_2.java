package edu.cmu.pocketsphinx;

// Stands in for the pocketsphinx decoder configuration (Config: setString, getFloat, getString).

import java.util.HashMap;

public class b_2 {
    private final HashMap<String, String> values = new HashMap<String, String>();

    public double b(String key) {
        return Double.parseDouble(values.get(key));
    }

    public String c(String key) {
        return values.get(key);
    }

    public void d(String key, String value) {
        values.put(key, value);
    }
}
