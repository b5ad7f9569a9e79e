/*
 * Pages a list of EntryProWord items as flash cards in a ViewPager, building a fresh
 * ReviewCardView for each page on demand and removing it when the pager destroys that page. Each
 * card opens in front or detail mode from a stored preference and shows the favorite star,
 * meaning, pronunciation and an optional note, with sound, settings and favorite controls. Every
 * card shares the one SpeechHelper made in the constructor, and release shuts it down, so release
 * belongs at the end of the pager's life.
 */
package com.elvetra.libs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.elvetra.bibo.R;
import com.elvetra.libs.SettingReviewActivity;
import com.elvetra.libs.common.SpeechHelper;
import com.elvetra.libs.entry.EntryProWord;
import com.elvetra.libs.ads2.AppPrefs;

import java.util.ArrayList;

public class ReviewPagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final ArrayList<EntryProWord> words;

    public ReviewPagerAdapter(Activity activity, ArrayList<EntryProWord> words) {
        super();
        this.activity = activity;
        this.words = words;
        // Single speech helper shared by every card's sound button; only release shuts it down.
        helper = new SpeechHelper(activity);
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the card view itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // No recycling: each page gets a new card, and destroyItem removes it again.
        ReviewCardView view = new ReviewCardView(activity);
        EntryProWord wordEntry = words.get(position);
        if (wordEntry != null) {
            // Flag read from the "MY_REF" store, true when unset: true shows the front panel and
            // hides the detail panel, while false opens the card straight on the detail panel.
            boolean isShowFlash = view.getContext().getSharedPreferences("MY_REF", Context.MODE_PRIVATE).getBoolean("ReviewSettingFlashCard", true);
            if (isShowFlash) {
                view.itemView.findViewById(R.id.frm_view).setVisibility(View.VISIBLE);
                view.itemView.findViewById(R.id.ln_detail).setVisibility(View.GONE);

            } else {
                view.itemView.findViewById(R.id.frm_view).setVisibility(View.GONE);
                view.itemView.findViewById(R.id.ln_detail).setVisibility(View.VISIBLE);
            }
            view.word = wordEntry;
            if (view.word.isFavorite()) {
                view.favoriteIcon.setImageResource(R.drawable.star_on);
            } else {
                view.favoriteIcon.setImageResource(R.drawable.star_off);
            }


            view.wordText.setText(view.word.getName());
            view.meanText.setText(view.word.getMean());
            view.proText.setText(view.word.getPro());

            // The note row appears only when the note display setting is on and the note text is
            // non-empty; getNote must not return null here.
            if (AppPrefs.isReviewDisplayNote(view.getContext()) && !view.word.getNote().equals("")) {
                view.noteText.setText(view.word.getNote());
                view.noteText.setVisibility(View.VISIBLE);
                view.noteLine.setVisibility(View.VISIBLE);
            } else {
                view.noteText.setVisibility(View.GONE);
                view.noteLine.setVisibility(View.GONE);
            }
        }
        container.addView(view);
        // Tagging the card with its position lets other code find a page's card by index.
        view.setTag(position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private SpeechHelper helper;

    public void release() {
        helper.shutdownTts();
    }

    /**
     * Inner, non-static class, so its listeners can reach the outer activity and the shared
     * helper. word is assigned by instantiateItem after construction, and the click handlers read
     * whichever entry was assigned there.
     */
    public class ReviewCardView extends LinearLayout {

        TextView wordText;
        TextView meanText;
        TextView proText;
        View itemView;
        View noteLine;
        TextView noteText;
        ImageView favoriteIcon;
        EntryProWord word;
        View soundButton;

        public ReviewCardView(Context context) {
            super(context);
            itemView = View.inflate(activity, R.layout.review_item_app, this);
            wordText = itemView.findViewById(R.id.tv_word);
            meanText = itemView.findViewById(R.id.tv_mean);
            proText = itemView.findViewById(R.id.tv_pro);

            // Code for Note;
            noteLine = itemView.findViewById(R.id.line_note);
            // Note views start hidden; instantiateItem decides whether to show them.
            noteLine.setVisibility(GONE);

            noteText = itemView.findViewById(R.id.tv_note);
            noteText.setVisibility(GONE);
            itemView.findViewById(R.id.btn_review_view).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the card from the front panel to the detail panel; nothing here flips
                    // it back.
                    itemView.findViewById(R.id.frm_view).setVisibility(View.GONE);
                    itemView.findViewById(R.id.ln_detail).setVisibility(View.VISIBLE);
                }
            });
            itemView.findViewById(R.id.btn_review_setting).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changes made in the settings screen reach only cards built afterwards,
                    // because the flash flag is read in instantiateItem.
                    Intent intent = new Intent(activity, SettingReviewActivity.class);
                    activity.startActivity(intent);
                }
            });
            favoriteIcon = itemView.findViewById(R.id.img_favorite);
            favoriteIcon.setVisibility(View.VISIBLE);
            favoriteIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the flag on the entry object itself, the same instance held in
                    // words, and keeps it in the word store.
                    word.setFavorite(!word.isFavorite());
                    word.updateItSelfToFavDB(getContext());
                    if (word.isFavorite()) {
                        favoriteIcon.setImageResource(R.drawable.star_on);
                        Toast.makeText(getContext(), getContext().getString(R.string.favorite_notify_add), Toast.LENGTH_LONG).show();
                    } else {
                        favoriteIcon.setImageResource(R.drawable.star_off);
                        Toast.makeText(getContext(), getContext().getString(R.string.favorite_notify_remove), Toast.LENGTH_LONG).show();
                    }
                    // The same "add_favorite" broadcast goes out for both adding and removing, so
                    // receivers read the new state from the entry extra; putExtra here needs
                    // EntryProWord to be Parcelable or Serializable.
                    Intent intent = new Intent("add_favorite");
                    intent.putExtra("entry", word);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                }
            });
            itemView.findViewById(R.id.soundPanel).setVisibility(View.VISIBLE);
            soundButton = itemView.findViewById(R.id.btnSound);


            soundButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAudio();
                }
            });
        }

        public void playAudio(){
            // Delegates playback to the entry and passes it the shared helper.
            word.playAudio(activity, helper);
        }


        @Override
        protected void onDetachedFromWindow() {

            super.onDetachedFromWindow();
        }
    }
}
