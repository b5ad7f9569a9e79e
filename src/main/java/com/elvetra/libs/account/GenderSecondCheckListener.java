/*
 * Keeps the female button exclusive with the male button. Checking female sets selectedGender to 1
 * and unchecks male. Unchecking female while it is the selected one checks it again, so tapping
 * the active button cannot clear the choice.
 */
package com.elvetra.libs.account;

import android.widget.CompoundButton;

/**
 * Listener của button giới tính thứ 2
 *
 */
class GenderSecondCheckListener implements CompoundButton.OnCheckedChangeListener {
    final GenderChooserLayout layout;
    
    GenderSecondCheckListener(final GenderChooserLayout layout) {
        this.layout = layout;
    }
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // neu chon button
                    layout.selectedGender = 1; // female
                    // selectedGender is set first, so if the male button carries
                    // GenderFirstCheckListener, its unchecked branch sees 1 and does not re-check
                    // male.
                    layout.maleButton.setChecked(false);
                    layout.maleButton.refreshView();
                } else {
                    if(layout.selectedGender == 1) {
                        // neu female button dang chon thi giu lai
                        layout.femaleButton.setChecked(true);
                        layout.femaleButton.refreshView();
                    }
                }
            }
}
