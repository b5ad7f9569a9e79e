/*
 * Holds no defaults: getFloat on a key never set throws, unlike the pocketsphinx config.
 */
package edu.cmu.pocketsphinx;

// Stands in for the pocketsphinx decoder configuration (Config: setString, getFloat, getString).

import java.util.HashMap;

public class Config {
    private final HashMap<String, String> values = new HashMap<String, String>();

    public double getFloat(String key) {
        return Double.parseDouble(values.get(key));
    }

    public String getString(String key) {
        return values.get(key);
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }
}
