/*
 * Protected no-argument LinearLayout subclass with a DEFAULT constant of 0.
 */
package com.elvetra.libs.account;

import android.widget.LinearLayout;

public class BaseLinearLayout extends LinearLayout {

    public static final int DEFAULT = 0;

    protected BaseLinearLayout() {
        super(null);
    }
}
