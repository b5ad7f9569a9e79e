package com.elvetra.libs.account;

import android.widget.CompoundButton;

/**
 * Description. Listener của button giới tính thứ nhất
 *
 */
class GenderFirstCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Mirror of GenderSecondCheckListener for the male button.
     */
    final GenderChooserLayout layout;
    
    GenderFirstCheckListener(final GenderChooserLayout layout) {
        this.layout  = layout;
    }
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking male sets selectedGender to 0 and unchecks female.
                if(isChecked) {
                    // neu cheked
                    layout.selectedGender = 0; // male
                    layout.femaleButton.setChecked(false);
                    layout.femaleButton.refreshView();
                } else {
                    // Unchecking male while it is selected re-checks it, so one button always
                    // stays chosen.
                    if(layout.selectedGender == 0) {
                        // neu male button dang chon thi giu lai
                        layout.maleButton.setChecked(true);
                        layout.maleButton.refreshView();
                    }
                }
            }
}
