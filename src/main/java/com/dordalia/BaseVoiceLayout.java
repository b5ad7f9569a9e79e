/*
 * Draws a round microphone button from stacked views: a wave image behind, a padded layer holding
 * the background, an optional border and the icon, and a label at the bottom. Attributes from
 * StyleableIds.secondAttrIds set the colours, the border and the size variant. The state field (0
 * normal, 1 loading, 2 listening) decides through updateViews which layers show and what the label
 * says. While listening, repeated updateLevel calls grow and shrink the wave around baseSize.
 */
package com.dordalia;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.StyleableIds;
import com.elvetra.libs.common.AppUtils;

public class BaseVoiceLayout extends FrameLayout {
    /**
     * Colour filters for the background: normal outside listening, active while listening.
     */
    int normalColor = 0xfff1f1f1;
    int activeColor = 0xfff1f1f1;
    /**
     * Base colour that updateLevel tints with an alpha for the wave.
     */
    int waveColor = 0xfff1f1f1;
    /**
     * Wave reference size in pixels. Until it is positive, updateLevel only registers a
     * LayoutHeightListener and returns.
     */
    int baseSize = 0;
    boolean hasBorder = false;
    /**
     * "large" picks the large drawables, and any other value picks the small ones.
     */
    String size = "small";

    String loadingText = "";
    String listeningText = "";

    ImageView waveView;
    ImageView backgroundView;
    ImageView borderView;
    ImageView iconView;
    TextView labelView;

    public BaseVoiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = getResources();

        loadingText = resources.getString(R.string.speaker_loading);
        listeningText = resources.getString(R.string.speaker_listening);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.secondAttrIds);
        if (a != null) {
            // Index 5 is the size, 0 and 1 the normal and active colours, and 2 the border flag.
            size = a.getString(5);
            normalColor = a.getColor(0, 0xfff1f1f1);
            activeColor = a.getColor(1, 0xfff1f1f1);
            a.getColor(3, 0xfff1f1f1);
            a.getColor(4, 0xfff1f1f1);
            hasBorder = a.getBoolean(2, false);
            a.recycle();
        }
        // A missing or empty size, and any device on KitKat or older, falls back to the small
        // variant.
        if (size == null || size.equals("") || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            size = "small";
        }

        Context mContext = getContext();
        if (mContext == null) {
            return;
        }
        // Default speaker height in pixels, of which every padding is a fraction. Example: 100 px
        // gives 9 px around the wave, 17 px inside the background layer, and 17 or 12 px around
        // the large or small icon.
        int dp = mContext.getResources().getDimensionPixelSize(R.dimen.height_speaker_default);

        // Lets children draw outside the bounds, so the growing wave is not clipped.
        setClipChildren(false);

        FrameLayout.LayoutParams params;

        waveView = new ImageView(getContext());
        if (size.equals("large")) {
            waveView.setImageResource(R.drawable.speaker_insensity);
        } else {
            waveView.setImageResource(R.drawable.speaker_insensity_small);
        }
        int wavePadding = (int) (dp * 0.09f);
        waveView.setPadding(wavePadding, wavePadding, wavePadding, wavePadding);
        // The wave starts at 0 × 0 and only updateLevel gives it a size.
        params = new FrameLayout.LayoutParams(0, 0, Gravity.CENTER);
        waveView.setLayoutParams(params);
        addView(waveView);

        FrameLayout backgroundLayout = new FrameLayout(getContext());
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        backgroundLayout.setLayoutParams(params);
        int innerPadding = (int) (dp * 0.175f);
        backgroundLayout.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
        addView(backgroundLayout);

        // add background image
        backgroundView = new ImageView(getContext());
        if (size.equals("large")) {
            backgroundView.setImageResource(R.drawable.speaker_background);
        } else {
            backgroundView.setImageResource(R.drawable.speaker_background_small);
        }
        backgroundView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        backgroundView.setLayoutParams(params);
        backgroundLayout.addView(backgroundView);

        borderView = new ImageView(getContext());
        // The border view always exists so that updateViews can toggle it, but it is only given an
        // image and attached when hasBorder is set.
        if (hasBorder) {
            borderView.setImageResource(R.drawable.speaker_border);
            borderView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            borderView.setColorFilter(0xfff1f1f1);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            borderView.setLayoutParams(params);
            backgroundLayout.addView(borderView);
        }

        iconView = new ImageView(getContext());
        if (size.equals("large")) {
            int imgPadding = (int) (dp * 0.17f);
            iconView.setImageResource(R.drawable.speaker_micro);
            iconView.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        } else {
            int imgPadding = (int) (dp * 0.12f);
            iconView.setImageResource(R.drawable.speaker_micro_small);
            iconView.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        }
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setColorFilter(0xfff1f1f1);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        iconView.setLayoutParams(params);
        backgroundLayout.addView(iconView);

        labelView = new TextView(getContext());
        labelView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

        // Light text on bordered buttons, dark text otherwise.
        if (hasBorder) {
            labelView.setTextColor(0xfff1f1f1);
        } else {
            labelView.setTextColor(0xff343434);
        }
        addView(labelView);

        updateViews();

        getViewTreeObserver().addOnGlobalLayoutListener(new LayoutHeightListener(this));
    }

    public void setColors(int normal, int active) {
        normalColor = normal;
        activeColor = active;
        updateViews();
    }

    /**
     * Width and height are ignored, and this only reapplies updateViews.
     */
    public void refresh(int width, int height) {

        updateViews();
    }

    public void setWaveColor(int color) {
        waveColor = color;
        updateViews();
    }

    int state = 0;// 0:normal, 1:loading, 2: listening

    protected void updateViews() {
        if (state == 2) {
            waveView.setVisibility(VISIBLE);
            backgroundView.setColorFilter(activeColor);
            borderView.setVisibility(GONE);
            labelView.setText(listeningText);
        } else {
            waveView.setVisibility(GONE);
            // Outside listening the wave collapses to 0 × 0, so each new listening session grows
            // it from nothing in steps of at most 10 pixels.
            waveView.getLayoutParams().height = 0;
            waveView.getLayoutParams().width = 0;
            waveView.requestLayout();

            backgroundView.setColorFilter(normalColor);
            borderView.setVisibility(VISIBLE);
            // The label shows the loading text in state 1 and is empty in state 0.
            if (state == 1) labelView.setText(loadingText);
            else labelView.setText("");
        }
    }

    void updateLevel(double level) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (baseSize <= 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new LayoutHeightListener(this));
            return;
        }
        // Louder levels get a slightly more opaque wave: alpha 78 above 7, 74 above 4, and 70
        // otherwise.
        if (level > 7) {
            waveView.setColorFilter(AppUtils.colorWithAlpha(waveColor, 78));
        } else if (level > 4) {
            waveView.setColorFilter(AppUtils.colorWithAlpha(waveColor, 74));
        } else {
            waveView.setColorFilter(AppUtils.colorWithAlpha(waveColor, 70));
        }

        double extendRatio;
        if (level > 7) extendRatio = com.elvetra.libs.AppUtils.randomDouble(1.3f, 1.35f);
        else if (level > 4) extendRatio = com.elvetra.libs.AppUtils.randomDouble(1.2f, 1.25f);
        else extendRatio = com.elvetra.libs.AppUtils.randomDouble(1.1f, 1.15f);
        // The target is baseSize times a random ratio for the level band. Example: baseSize 100,
        // level 5 and ratio 1.22 give 122. From a current height of 0 the step is clamped to +10,
        // so reaching the target takes about a dozen calls.
        int delta = (int) (baseSize * extendRatio) - waveView.getLayoutParams().height;
        if (extendRatio > 0) {
            // Grow or shrink by at most 10 pixels per step
            if (delta > 10) delta = 10;
            else if (delta < -10) delta = -10;
        }
        // Width moves by the same delta as height.
        waveView.getLayoutParams().height += delta;
        waveView.getLayoutParams().width += delta;
        waveView.requestLayout();
    }
}
