/*
 * Records the layout's height into its baseSize field after the first global layout pass, then
 * unregisters itself so this happens only once.
 */
package com.dordalia;

import android.annotation.SuppressLint;
import android.view.ViewTreeObserver;

class LayoutHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final BaseVoiceLayout layout;

	LayoutHeightListener(BaseVoiceLayout layout) {
		this.layout = layout;
	}

	@SuppressLint("NewApi")
	@Override
	public void onGlobalLayout() {
		ViewTreeObserver obs = layout.getViewTreeObserver();

		layout.baseSize = layout.getHeight();

		obs.removeOnGlobalLayoutListener(this);
	}
}
