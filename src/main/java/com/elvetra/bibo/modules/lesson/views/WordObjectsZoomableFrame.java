/*
 * Places one tile per lesson word over a background image inside a ZoomView subclass, and can
 * slide the tiles left and back again. Callers set the activity, lesson, layout, background and
 * listener first, then call loadImage, which builds the tiles and records them by word name.
 * layoutWords and findItemView rely on that map. Each tile's margins turn the word's design
 * coordinates into pixels using orientation-dependent scale factors, and a word with saved stars
 * shows them and gets sound playback.
 */
package com.elvetra.bibo.modules.lesson.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.elvetra.bibo.R;
import com.elvetra.bibo.contract.Marker;
import com.elvetra.bibo.modules.home.models.LessonModel;
import com.elvetra.bibo.modules.lesson.models.WordModel;
import com.elvetra.bibo.modules.lesson.models.WordStarModel;
import com.elvetra.bibo.util.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordObjectsZoomableFrame extends com.elvetra.bibo.customviews.ZoomView
{
    /**
     * When set before loadImage, new tiles get red and dark-blue backgrounds. Changing it later
     * does not recolor tiles already built.
     */
    private boolean highlighted = false;
    private Activity activity;
    private ImageView background;
    private LessonModel lesson;
    private FrameLayout layout;
    /**
     * Package-private; WordClickListener reads it when an image is tapped.
     */
    Marker listener;
    /**
     * Tiles keyed by word name, null until loadImage builds them. When words share a name, only
     * the last tile stays in the map.
     */
    private Map<String, WordObjectItemView> wordViews;
    public WordObjectItemView findItemView(WordModel word)
    {
        // Returns null before loadImage has built any tiles, or when no tile has the word's name.
        if (wordViews == null) {
            return null;
        }

        return wordViews.get(word.getName());
    }

    public WordObjectsZoomableFrame(Context context,AttributeSet attrs) {
        super(context,attrs);
    }
    public void loadImage(String background)
    {
        // Without a lesson nothing loads, not even the background.
        if (lesson == null)
        {
            return;
        }
        AppUtils.loadImage(getContext(), this.background,background);
        // With no words the background still loads, and wordViews keeps whatever it held before.
        if (AppUtils.isCollectionEmpty(this.lesson.getLstWords())) {
            return;
        }

        // A fresh map on each call. Tiles that earlier calls added to the layout are not removed
        // here.
        wordViews = new HashMap<>();
        for (int i = 0; i < lesson.getLstWords().size(); i++) {
            WordModel word = lesson.getLstWords().get(i);
            // Without a layout every word is skipped, so the map stays empty.
            if (layout == null || word == null) {
                continue;
            }
            // A coordinate of 0 counts as unset and becomes -256, which pushes the tile past the
            // frame's edge. The new value is written back into the word model.
            if (word.getPosX() == 0) {
                word.setPosX(0-WordModel.DEFAULT_SIZE);
            }
            if (word.getPosY() == 0) {
                word.setPosY(0-WordModel.DEFAULT_SIZE);
            }
            final WordObjectItemView wordView = new WordObjectItemView(getContext());
            // The box size is the dimension resource times the word's scale: a 100 px box at scale
            // 1.5 becomes 150 px.
            float w = AppUtils.getDimenPixelSize(getContext(), R.dimen.object_box_width);
            w *= word.getScale();
            float h = AppUtils.getDimenPixelSize(getContext(), R.dimen.object_box_height);
            h *= word.getScale();
            int x = word.getPosX();
            int y = word.getPosY();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) w,(int) h);
            if (com.elvetra.libs.AppUtils.getOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape anchors the design point at the tile's bottom center. For x = 400, a
                // height factor of 2 and w = 150, the left margin is 800 - 75 = 725.
                params.leftMargin = Math.round(x * AppUtils.getHeightScale(activity) - w / 2.0f);
                params.topMargin = Math.round(y * AppUtils.getWidthScale(activity) - h);
            } else {
                // Portrait swaps the axes: design y sets the left margin, and design x minus a
                // quarter of the screen width sets the top, with both centered on the tile.
                int space = com.elvetra.libs.AppUtils.getScreenWidth(getContext()) / 4;
                params.leftMargin = Math.round((y - w / 2.0f) * AppUtils.getWidthScale(activity));
                params.topMargin = Math.round((x - space - h / 2.0f) * AppUtils.getHeightScale(activity));
            }
            wordView.setLayoutParams(params);
            // layoutWords slides the tile from this margin and returns it here.
            wordView.setBaseLeft(params.leftMargin);
            float delta = lesson.getDelta();
            // The lesson's delta is scaled to pixels once here and truncated to an int.
            wordView.setDelta((int)(delta * AppUtils.getHeightScale(activity)));
            AppUtils.loadModelImage(getContext(),wordView.getImage(), word, AppUtils.getHeightScale(activity));

            wordView.getImage().setOnClickListener(new WordClickListener(this, word));

            wordView.setWordModel(word);
            // The tile's sound button uses this copy of the listener, taken now, while image taps
            // read the frame's field at tap time.
            wordView.setListener(listener);
            layout.addView(wordView);
            wordViews.put(word.getName(), wordView);
            // Stars are read from the database by word name. Unrated words read 0 and keep the
            // blank row and the hidden sound button.
            int star = WordStarModel.getWordStar(word.getName());
            if (star > 0) {
                wordView.getStarView().showStars(star, false);
                wordView.enableSoundPlayback();
            }
            if (this.highlighted) {
                wordView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.red));
                wordView.getImage().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue_dark));
            }
        }
    }

    public void setListener(Marker listener) {
        this.listener = listener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setLessonLayout(FrameLayout layerBox) {
        this.layout = layerBox;
    }

    public void setLesson(LessonModel lesson) {
        this.lesson = lesson;
    }

    public void setBackground(ImageView background) {
        this.background = background;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Call only after loadImage. True restores each tile's base left margin, and false slides each
     * tile left.
     */
    public void layoutWords(boolean isBack)
    {
        List<WordModel> words = lesson.getLstWords();
        if (AppUtils.isCollectionEmpty(words)) {
            return;
        }
        float parentWidth = com.elvetra.libs.AppUtils.getScreenWidth(activity);
        for (int i = 0; i < words.size(); i++) {
            WordModel word = words.get(i);
            WordObjectItemView view = wordViews.get(word.getName());
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
            int baseLeft = view.getBaseLeft();
            int delta = view.getDelta();
            if (isBack)
            {
                params.leftMargin = baseLeft;
            } else
            {
                // Shift words left by a share of delta that shrinks toward 80% of the screen width
                float percent = 0.8f;
                // With a width of 1000, baseLeft 300 and delta 100, shift = 100 × (800 − 300) /
                // 1000 = 50, so the margin becomes 250. At or beyond 800 px the result is
                // negative, is clamped to 0, and the tile stays put.
                int shift = (int) (delta * ((percent * parentWidth - baseLeft)/parentWidth));
                if (shift < 0) {
                    shift = 0;
                }
                params.leftMargin = baseLeft - shift;
                // Keeps each tile at least 10 px from the left edge. This also moves a tile whose
                // base margin was below 10, even when the shift is 0.
                if (params.leftMargin < 10) {
                    params.leftMargin = 10;
                }
            }
            view.setLayoutParams(params);
            view.invalidate();
        }
    }
}
