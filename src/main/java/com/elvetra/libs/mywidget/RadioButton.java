/*
 * Extends the platform radio button with refreshView, which sets a bold typeface when the button
 * is checked and a normal one otherwise; owners call it after each change.
 */
package com.elvetra.libs.mywidget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * A radio button that is not kept in a RadioGroup: its owner checks and unchecks it, then calls
 * refreshView so the checked one shows in bold.
 */
public class RadioButton extends android.widget.RadioButton {
    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshView() {
        setTypeface(null, isChecked() ? Typeface.BOLD : Typeface.NORMAL);
    }
}
