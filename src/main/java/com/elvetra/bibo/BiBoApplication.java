/*
 * Initializes ActiveAndroid once when the application process starts, after the multidex base
 * setup in super.onCreate().
 */
package com.elvetra.bibo;

import androidx.multidex.MultiDexApplication;

import com.activeandroid.ActiveAndroid;

public class BiBoApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
