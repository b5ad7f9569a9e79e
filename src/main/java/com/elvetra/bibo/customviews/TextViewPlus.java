/*
 * A plain TextView subclass with the two constructors needed to create it in code or inflate it
 * from layout XML; it adds no behaviour.
 */
package com.elvetra.bibo.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView placed from XML layouts.
 */
public class TextViewPlus extends TextView {

    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
