/*
 * Review slideshow over a list of EntryProWord passed in the "entries" extra, one card per
 * ViewPager page, with an index label and a seek bar kept in step. The play button toggles
 * autoPlaying. While it is on, slideHandler moves one page every (move-time setting + 2) seconds.
 * At the last page it either wraps to the first page or stops, depending on the auto-repeat
 * setting. Playback can also be paused from two other places: a sleep timer armed in onResume from
 * the off-time setting, and a receiver for audio becoming noisy. Both work by clicking the play
 * button. When the sound setting is on, each page change plays that card's audio after 200 ms.
 */
package com.elvetra.libs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elvetra.bibo.R;
import com.elvetra.libs.adapter.ReviewPagerAdapter;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.entry.EntryProWord;
import com.elvetra.libs.ads2.AppPrefs;

import java.util.ArrayList;

public class ReviewActivityApp extends Activity {
    ViewPager viewPager;
    SeekBar seekBar;
    ArrayList<EntryProWord> entries;
    TextView indexText, timeText;
    /**
     * Replaced in onCreate by the "color" extra, or by the main color, and used for the status bar
     * and the page background.
     */
    int color = Color.WHITE;
    ReviewPagerAdapter pagerAdapter;
    ImageView playButton;
    /**
     * Read by both handlers and the noisy-audio receiver, but changed only by the play button's
     * click handler. Stopping therefore always goes through performClick, which keeps the
     * play/pause icon in step with the flag.
     */
    boolean autoPlaying = false;

    /**
     * ACTION_AUDIO_BECOMING_NOISY arrives when audio output is about to move to the device
     * speaker, such as when headphones are unplugged. A click on play here pauses the slideshow
     * only if it is running.
     */
    BroadcastReceiver audioNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) return;
            if (autoPlaying && playButton != null) {
                playButton.performClick();
            }
        }
    };
    /**
     * Handles message what 9, the sleep timer armed in onResume. When it fires during auto play,
     * it clicks play to stop the slideshow.
     */
    Handler stopTimer = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isFinishing()) return false;
            if (autoPlaying) {
                playButton.performClick();
            }
            return false;
        }
    });

    Handler slideHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Dropping any pending advance first keeps at most one queued, so pages never move at
            // a doubled rate.
            slideHandler.removeMessages(0);
            if (!autoPlaying) return false;
            int currentItem = viewPager.getCurrentItem();
            // With 5 entries on page 4, currentItem becomes -1, so the pager moves to page 0. The
            // -1 also marks the wrap for the check below.
            if (currentItem == pagerAdapter.getCount() - 1) {
                currentItem = -1;
            }
            viewPager.setCurrentItem(currentItem + 1);
            // A move-time setting of 3 gives (3 + 2) * 1000 = 5000 ms between pages.
            int delay = (AppPrefs.getReviewMoveTime(ReviewActivityApp.this) + 2) * 1000;
            // On a wrap without auto-repeat, the pager is already back on the first page. Playback
            // then stops and no further advance is queued.
            if (currentItem == -1 && !AppPrefs.isAutoRepeatReview(ReviewActivityApp.this)) {
                if (autoPlaying) {
                    playButton.performClick();
                    return false;
                }
            }
            slideHandler.sendEmptyMessageDelayed(0, delay);
            return false;
        }
    });

    void updateIndex() {
        // Shows 1-based numbers: page index 0 of 5 shows "1 / 5" and progress 1, which matches a
        // seek bar max of entries.size().
        indexText.setText((viewPager.getCurrentItem() + 1) + " / " + entries.size());
        seekBar.setProgress(viewPager.getCurrentItem() + 1);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_activity);
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        entries = (ArrayList<EntryProWord>) getIntent().getExtras().getSerializable("entries");
        // With no entries, a message is shown and its handler finishes the activity. Returning
        // here skips the receiver registration, which the catch in onDestroy allows for.
        if (entries == null || entries.size() < 1) {
            StorageUtil.showTextWithHandler(getString(R.string.game_not_enough_word, 1), this, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    finish();
                    return false;
                }
            }));
            return;
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Keeps the screen on so an unattended slideshow is not cut off by the display timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        color = getIntent().getIntExtra("color", getResources().getColor(R.color.main));
        AppUtils.setStatusBarColor(this, color);
        indexText = findViewById(R.id.tv_item_index);
        timeText = findViewById(R.id.tv_item_time);
        seekBar = findViewById(R.id.seekbar_index);
        seekBar.setVisibility(View.INVISIBLE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress runs from 1 to entries.size(), so 1 is subtracted to get the page
                // index; false jumps there without scroll animation.
                viewPager.setCurrentItem(seekBar.getProgress() - 1, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
        findViewById(R.id.ln_page).setBackgroundColor(color);
        String cateName = getIntent().getStringExtra("title");
        TextView titleText = findViewById(R.id.txtTitle);
        if (cateName != null) {
            titleText.setText(getString(R.string.review) + " " + cateName);
        } else {
            titleText.setText(R.string.review);
        }
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager = findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                if (isFinishing()) return;
                updateIndex();
                if (viewPager == null) return;
                // The sound flag is read from the "MY_REF" preferences on every page change, and
                // it is on unless stored as false.
                SharedPreferences pref = getSharedPreferences("MY_REF", MODE_PRIVATE);
                boolean settingSound = pref.getBoolean("ReviewSettingSound", true);
                if (!settingSound) return;
                // Looks up the page view whose tag equals the Integer position. If none is found,
                // no audio plays for this page.
                final ReviewPagerAdapter.ReviewCardView card = (ReviewPagerAdapter.ReviewCardView) viewPager.findViewWithTag(position);
                if (card == null) return;
                Handler handler = new Handler();
                // Audio starts 200 ms after the page is selected.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        card.playAudio();
                    }
                }, 200);
            }
        });
        playButton = findViewById(R.id.btnPlay);
        playButton.setVisibility(View.INVISIBLE);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!autoPlaying) {
                    playButton.setImageResource(R.drawable.ic_pause);
                    autoPlaying = true;
                    // The first advance waits a full interval instead of moving at once.
                    slideHandler.sendEmptyMessageDelayed(0, (AppPrefs.getReviewMoveTime(ReviewActivityApp.this) + 2) * 1000);
                } else {
                    playButton.setImageResource(R.drawable.ic_play);
                    autoPlaying = false;
                    slideHandler.removeMessages(0);
                }
            }
        });

        findViewById(R.id.btnSetTimeMove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReviewActivityApp.this, SettingReviewActivity.class);
                startActivity(intent);
            }
        });

        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(audioNoisyReceiver, intentFilter);

        // With a single entry there is nothing to scroll or play through, so both controls are
        // removed from the layout.
        if (entries.size() < 2) {
            seekBar.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        } else {
            seekBar.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }
        // Max equals the entry count, so progress 1 to size maps onto every page.
        seekBar.setMax(entries.size());
        seekBar.setSecondaryProgress(seekBar.getMax());

        pagerAdapter = new ReviewPagerAdapter(this, entries);
        viewPager.setAdapter(pagerAdapter);
        updateIndex();
    }

    @Override
    protected void onDestroy() {
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
        // Both handlers call back into this activity. Removing their messages stops a queued
        // advance or sleep timer from running after destroy.
        stopTimer.removeMessages(9);
        slideHandler.removeMessages(0);
        try {
            unregisterReceiver(audioNoisyReceiver);
        } catch (IllegalArgumentException e) {
            // the receiver is only registered once entries were loaded
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The move-time setting is stored as an index into this label array.
        String[] moveTimes = getResources().getStringArray(R.array.review_setting_time_move_array);
        int time = AppPrefs.getReviewMoveTime(this);
        int maxTime = moveTimes.length - 1;
        // Clamps only the upper end: a stored index of 7 with 5 labels shows label 4.
        time = Math.min(time, maxTime);
        if (timeText != null) {
            timeText.setText(moveTimes[time]);
        }
        int stopTimeIndex = AppPrefs.getReviewOffTime(ReviewActivityApp.this);
        // onResume also runs after returning from the settings screen, so the old timer is
        // dropped rather than stacked or left running.
        stopTimer.removeMessages(9);
        // An index of 0 leaves the sleep timer off. Other indexes select a value in minutes,
        // clamped to the array's last element.
        if (stopTimeIndex > 0) {
            int[] stopTimeValues = getResources().getIntArray(R.array.review_setting_time_off_value);
            int maxStopTime = stopTimeValues.length - 1;
            stopTimeIndex = Math.min(stopTimeIndex, maxStopTime);
            // A value of 15 gives 15 * 60 * 1000 = 900000 ms before the timer fires.
            long millis = stopTimeValues[stopTimeIndex] * 60 * 1000;
            stopTimer.sendEmptyMessageDelayed(9, millis);
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
