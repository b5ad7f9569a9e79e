/*
 * Compound view for the gender dialog that inflates two radio buttons and tracks the current
 * choice in selectedGender, which AccountActivity reads and presets directly.
 */
package com.elvetra.libs.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.elvetra.bibo.R;
import com.elvetra.libs.mywidget.RadioButton;

public class GenderChooserLayout extends LinearLayout {
    /**
     * Package-private so AccountActivity can set their checked states directly.
     */
    RadioButton maleButton;
    RadioButton femaleButton;
    int selectedGender = -1; // -1: unselect, 0: male, 1: female
    public GenderChooserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.gender_chooser, this);
        maleButton = findViewById(R.id.rdb_male);
        femaleButton = findViewById(R.id.rdb_female);
        // The check listeners get this layout so they can act on its buttons and selection.
        femaleButton.setOnCheckedChangeListener(new GenderSecondCheckListener(this));
        maleButton.setOnCheckedChangeListener(new GenderFirstCheckListener(this));
    }
}
