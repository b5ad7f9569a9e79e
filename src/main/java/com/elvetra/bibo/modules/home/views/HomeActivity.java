/*
 * Shows a grid of lessons for one of three level tabs and sends a tapped lesson to a subscription
 * screen, straight into the lesson, or through a download screen first. onCreate and each tab
 * change start a LessonLoader thread that fills lessons and messages loadHandler, which builds the
 * adapter on the main thread. updateLayoutForOrientation then swaps in a grid sized for device
 * type and orientation. A download is started with request code 1219, and onActivityResult opens
 * the lesson only when its data folder can be found afterwards. pendingPosition carries the tapped
 * row across these screens so onResume can refresh that one item.
 */
package com.elvetra.bibo.modules.home.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.elvetra.bibo.R;
import com.elvetra.bibo.SettingActivity;
import com.elvetra.bibo.modules.home.models.LessonModel;
import com.elvetra.bibo.modules.lesson.views.LessonRecordableActivity;
import com.elvetra.bibo.modules.setting.views.LanguageSettingActivity;
import com.elvetra.bibo.modules.setting.views.SubsActivity;
import com.elvetra.libs.ads2.AppPrefs;
import com.elvetra.libs.common.ActivityDownloadLibs;
import com.elvetra.libs.common.AdHelper;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.entry.EntryProLesson;

import java.io.File;
import java.util.List;

import support.text.builder.util.TextBuilder;
import com.elvetra.bibo.home.lesson.adapter.LessonAdapter;
import com.elvetra.bibo.home.lesson.listener.HomeLessonListener;

public class HomeActivity extends FragmentActivity implements HomeLessonListener, PopupMenu.OnMenuItemClickListener, View.OnClickListener {
    RecyclerView recyclerView;
    LessonAdapter lessonAdapter;
    List<LessonModel> lessons;


    Button beginPortButton, interPortButton, advancedPortButton;
    Button beginLandButton, interLandButton, advancedLandButton;

    private PopupMenu popupMenu;
    /**
     * Adapter position of the last lesson tapped past the subscription check; -1 means no row is
     * waiting for a refresh.
     */
    private int pendingPosition = -1;

    /**
     * Current level tab, 1, 2 or 3, matching the button pairs in onClick; it is also the topic id
     * passed to getLessonsByTopic. Starts at 1 so the first load fills the first tab.
     */
    int selectedTab = 1;

    /**
     * Created during field initialisation, which runs on the main thread, so handleMessage runs
     * there and may touch views even though LessonLoader sends its message from a worker thread.
     */
    Handler loadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // A load can finish after the user has left; returning here avoids building an adapter
            // for a finishing activity.
            if (isFinishing())
                return false;

            findViewById(R.id.progressBar).setVisibility(View.GONE);
            setupAdapter(HomeActivity.this);
            return false;
        }
    });

    /**
     * Each level has a portrait and a landscape button, and both of a pair get the same background
     * so the visible bar agrees after rotation. A selectedTab outside 1 to 3 leaves all six
     * unchanged.
     */
    private void updateTabBackgrounds() {
        switch (selectedTab) {
            case 1:
                beginPortButton.setBackgroundResource(R.drawable.cloud_button_on);
                beginLandButton.setBackgroundResource(R.drawable.cloud_button_on);
                interPortButton.setBackgroundResource(R.drawable.selector_home_tab_bg);
                interLandButton.setBackgroundResource(R.drawable.selector_home_tab_bg);
                advancedPortButton.setBackgroundResource(R.drawable.selector_home_tab_bg);
                advancedLandButton.setBackgroundResource(R.drawable.selector_home_tab_bg);
                break;
            case 2:
                beginPortButton.setBackgroundResource(R.drawable.selector_home_tab_bg);
                beginLandButton.setBackgroundResource(R.drawable.selector_home_tab_bg);
                interPortButton.setBackgroundResource(R.drawable.cloud_button_on);
                interLandButton.setBackgroundResource(R.drawable.cloud_button_on);
                advancedPortButton.setBackgroundResource(R.drawable.selector_home_tab_bg);
                advancedLandButton.setBackgroundResource(R.drawable.selector_home_tab_bg);
                break;
            case 3:
                beginPortButton.setBackgroundResource(R.drawable.selector_home_tab_bg);
                beginLandButton.setBackgroundResource(R.drawable.selector_home_tab_bg);
                interPortButton.setBackgroundResource(R.drawable.selector_home_tab_bg);
                interLandButton.setBackgroundResource(R.drawable.selector_home_tab_bg);
                advancedPortButton.setBackgroundResource(R.drawable.cloud_button_on);
                advancedLandButton.setBackgroundResource(R.drawable.cloud_button_on);
                break;
        }
    }

    /**
     * Builds a new adapter from the freshly loaded lessons on every load, so a tab switch replaces
     * the whole list. The linear manager set here is replaced by a grid in
     * updateLayoutForOrientation, because lessonAdapter is non-null by then.
     */
    static void setupAdapter(HomeActivity activity) {
        activity.lessonAdapter = new LessonAdapter(activity, activity.lessons, activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        activity.recyclerView.setLayoutManager(layoutManager);
        activity.recyclerView.setAdapter(activity.lessonAdapter);
        activity.recyclerView.scrollToPosition(0);
        activity.updateLayoutForOrientation();
    }

    /**
     * True when AppPrefs reports a purchase or subscription, or when a_2.r returns true for any of
     * the three keys; evaluation stops at the first true. onResume uses it to skip the
     * interstitial.
     */
    public static boolean isSubscribed(Context context) {
        return (AppPrefs.isPurchasedOrSubscribed(context) ||
                com.google.android.gms.ads.p.a_2.r(context, "bibo_m")
                ||  com.google.android.gms.ads.p.a_2.r(context, "bibo_3m") ||
                com.google.android.gms.ads.p.a_2.r(context, "bibo_12m")
        );
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The lesson screen gets the model under EXTRA_LESSON_MODEL and an EntryProLesson built from
     * its id, name and topic id (as cate_id) under entry.
     */
    private void openLesson(LessonModel model) {
        Intent viewIntent = new Intent(HomeActivity.this, LessonRecordableActivity.class);
            viewIntent.putExtra("EXTRA_LESSON_MODEL", model);
        EntryProLesson entryProLesson = new EntryProLesson();
        entryProLesson.setId(model.getId());
        entryProLesson.setName(model.getName());
        entryProLesson.setCate_id(model.getTopicId());

            viewIntent.putExtra("entry", entryProLesson);
            startActivity(viewIntent);
    }

    /**
     * Does nothing until setupAdapter has run, so a rotation during loading is picked up by that
     * later call. Column count is kept the same in the adapter and the GridLayoutManager: phone
     * portrait 2, tablet portrait 3, landscape 4 on both. Example: isPhone false in portrait gives
     * a 3-column grid.
     */
    public void updateLayoutForOrientation() {
        if (lessonAdapter == null)
            return;
        Configuration config = getResources().getConfiguration();

        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.btnTabPortrait).setVisibility(View.VISIBLE);
            findViewById(R.id.btnTabLand).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btnTabPortrait).setVisibility(View.GONE);
            findViewById(R.id.btnTabLand).setVisibility(View.VISIBLE);
        }

        if (getResources().getBoolean(R.bool.isPhone)) {
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                lessonAdapter.setSpanCount(2);
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            } else {
                lessonAdapter.setSpanCount(4);
                recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            }
        } else {
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                lessonAdapter.setSpanCount(3);
                recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            } else {
                lessonAdapter.setSpanCount(4);
                recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1114 ends Home as well.
        if (1114 == requestCode) {
            finish();
        } else if (1219 == requestCode) {
            // Only result code 200 from the download screen, started with 1219 in
            // openLessonOrDownload, leads to a lesson; any other result is ignored.
            if (200 == resultCode) {
                LessonModel lessonModel = (LessonModel) data.getSerializableExtra("model");

                // do not open a lesson whose data folder is missing
                if (com.elvetra.bibo.util.AppUtils.findLessonDataPath(this, lessonModel.getId()) == null) {
                    SharedPreferences.Editor editor = getSharedPreferences("MY_REF", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("STORAGE_DENY_PERMANENT", true);
                    editor.apply();

                    File file = StorageUtil.getMaxWritableDir(this);
                    // getFreeSpace counts bytes, so the dialog choice rests on more than 104857600
                    // bytes (100 MiB) free in the directory from getMaxWritableDir; a null
                    // directory counts as no space. With space the failure is shown as a server
                    // error, otherwise as out of memory, and both are logged with the lesson id.
                    boolean isFreeMemory = (file != null && file.getFreeSpace() > 104857600);
                    if (!isFreeMemory) {
                        StorageUtil.showOutOfMemoryDialog(this, null);
                        StorageUtil.logUnexpected("HomeActivity", TextBuilder.create("null folder, no free memory ").append(lessonModel.getId()).toString(), this);
                    } else {
                        StorageUtil.showMessageDialog(R.string.server_error, this);
                        StorageUtil.logUnexpected("HomeActivity", TextBuilder.create("null folder, server_error ").append(lessonModel.getId()).toString(), this);
                    }
                    return;
                }
                openLesson(lessonModel);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPrefs.incrementOpenCount(this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // setContentView must come before every findViewById below.
        setContentView(R.layout.activity_home);

        AppUtils.setStatusBarColor(this, getResources().getColor(R.color.status_bar));

        AppPrefs.disableInvalidFileAccess(this);
        beginPortButton = findViewById(R.id.btnBeginPort);
        interPortButton = findViewById(R.id.btnInterPort);
        advancedPortButton = findViewById(R.id.btnAdvanPort);
        beginLandButton = findViewById(R.id.btnBeginLand);
        interLandButton = findViewById(R.id.btnInterLand);
        advancedLandButton = findViewById(R.id.btnAdvanLand);

        beginPortButton.setOnClickListener(this);
        interPortButton.setOnClickListener(this);
        advancedPortButton.setOnClickListener(this);
        beginLandButton.setOnClickListener(this);
        interLandButton.setOnClickListener(this);
        advancedLandButton.setOnClickListener(this);

        String adMobId = getString(R.string.ad_app_id);
        MobileAds.initialize(this, adMobId);

        recyclerView = findViewById(R.id.mainRecycleView);
        // The list's own size does not change with its contents, so item updates such as
        // notifyItemChanged need not relayout the parent.
        recyclerView.setHasFixedSize(true);

        // One vertical and one horizontal decoration draw lines between rows and between columns
        // of the grid; each keeps its default drawable if the resource lookup returns null.
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.line_divider_vertical);

        if (drawable != null) {
            divider.setDrawable(drawable);
        }
        recyclerView.addItemDecoration(divider);

        divider = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
        drawable = ContextCompat.getDrawable(this, R.drawable.line_divider_horizontal);

        if (drawable != null) {
            divider.setDrawable(drawable);
        }
        recyclerView.addItemDecoration(divider);

        findViewById(R.id.imgMenuHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new PopupMenu is built on each tap, anchored to the tapped view, with item
                // clicks going to onMenuItemClick.
                HomeActivity.this.popupMenu = new PopupMenu(HomeActivity.this, v);
                HomeActivity.this.popupMenu.getMenuInflater().inflate(R.menu.popupmenu, HomeActivity.this.popupMenu.getMenu());
                HomeActivity.this.popupMenu.setOnMenuItemClickListener(HomeActivity.this);
                HomeActivity.this.popupMenu.show();
            }
        });

        // Paints tab 1 as selected and starts the first load; the list stays empty until
        // loadHandler runs setupAdapter.
        updateTabBackgrounds();
        new Thread(new LessonLoader(this)).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The interstitial is shown only to users isSubscribed rejects, and only when
        // AppPrefs.shouldShowAd agrees.
        if (!isSubscribed(this) && AppPrefs.shouldShowAd(this)) {
            AdHelper.showInterstitial(getApplicationContext());
        }
        // The adapter is notified of the pending position 250 ms after resume, and only once,
        // because the position is then reset to -1. A lesson opened from a download result covers
        // Home before then, so the position is kept for Home's return from it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed run is skipped if Home has paused again or is finishing, so the
                // pending position survives until a later resume.
                if(HomeActivity.this.isFinishing() || !getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) return;
                if(HomeActivity.this.pendingPosition >=0 && HomeActivity.this.lessonAdapter != null) {
                    HomeActivity.this.lessonAdapter.notifyItemChanged(HomeActivity.this.pendingPosition);
                    HomeActivity.this.pendingPosition = -1;
                }
            }
        }, 250);
    }

    @Override
     protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * VIP lessons (getVip() == 1) go to SubsActivity unless a_2.r returns true for one of the
     * three keys. That path returns before pendingPosition is set, so no row is refreshed
     * afterwards.
     */
    public void openLessonOrDownload(int position, final LessonModel model) {

        if (model.getVip() == 1
                && !com.google.android.gms.ads.p.a_2.r(this, "bibo_m")
                && !com.google.android.gms.ads.p.a_2.r(this, "bibo_3m")
                && !com.google.android.gms.ads.p.a_2.r(this, "bibo_12m")) {
            Intent intent = new Intent(HomeActivity.this, SubsActivity.class);
            startActivity(intent);
            return;
        }

        boolean isExisting = false;
        // Set before the folder check so the row is refreshed on return whether the lesson opens
        // directly or after a download.
        pendingPosition = position;
        int lessonId = model.getId();
        //check if lesson folder exists with at least 2 files
        File lessonFolder = StorageUtil.findCacheFile(this, "data", "" + lessonId);
        if (lessonFolder != null && lessonFolder.exists()) {
            File[] children = lessonFolder.listFiles();
            if (children != null && children.length >= 2) {
                isExisting = true;
            } else {
                // A folder with fewer than two entries is treated as incomplete: it is deleted and
                // looked up again, and counts as present only if the second lookup finds two or
                // more entries.
                lessonFolder.delete();
                lessonFolder = StorageUtil.findCacheFile(this, "data", "" + lessonId);
                if (lessonFolder != null && lessonFolder.exists()) {
                    children = lessonFolder.listFiles();
                    if (children != null && children.length >= 2) {
                        isExisting = true;
                    }
                }
            }
        }

        if (isExisting) {
            openLesson(model);
        } else {
            //create data/<id>/<id>.zip and download the lesson into it
            if (AppUtils.isNetworkAvailable(this)) {
                File lessonFileZip = StorageUtil.createCacheFile(this, TextBuilder.create("data").append(File.separator).append(model.getId()).toString(), model.getId() + ".zip");
                // A null zip file from createCacheFile is reported as not enough memory; nothing
                // is downloaded and the lesson is not opened.
                if (lessonFileZip == null) {
                    StorageUtil.showMessageDialog(R.string.error_not_enough_memory, this);
                    return;
                } else {
                    // The download screen receives a lesson zip URL and an audio URL, both built
                    // from the lesson id, plus the zip path as des and unzip true. The model goes
                    // along so onActivityResult can read it back under the key model.
                    Intent intent = new Intent(this, ActivityDownloadLibs.class);
                    String lessonZipUrl = "https://lessons.example/bibo/v1/en_" + model.getId() + ".zip";
                    String audioZipUrl = "https://audio.example/v1/kids/lesson?language=en&size=small&lesson_id=" + model.getId();

                    intent.putExtra("url", lessonZipUrl);
                    intent.putExtra("url2", audioZipUrl);
                    intent.putExtra("des", lessonFileZip.getAbsolutePath());
                    intent.putExtra("unzip", true);
                    intent.putExtra("model", model);
                    startActivityForResult(intent, 1219);
                }
            } else {
                StorageUtil.showMessageDialog(R.string.error_no_network, this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Reapplies the saved language code to the resources, then refits the tab bar and grid to
        // the new orientation.
        AppUtils.applyLanguage(AppPrefs.getLanguageCode(this), getResources());
        updateLayoutForOrientation();
    }

    @Override
    public void onClick(View view) {
        // Either button of a pair selects the same tab. Tapping the tab already selected returns
        // early, so no extra loader thread starts; any other view id matches no case and reloads
        // the current tab.
        switch (view.getId()) {
            case R.id.btnAdvanPort:
            case R.id.btnAdvanLand:
                if (selectedTab == 3)
                    return;
                selectedTab = 3;
                break;
            case R.id.btnBeginPort:
            case R.id.btnBeginLand:
                if (selectedTab == 1)
                    return;
                selectedTab = 1;
                break;
            case R.id.btnInterPort:
            case R.id.btnInterLand:
                if (selectedTab == 2)
                    return;
                selectedTab = 2;
                break;
        }

        updateTabBackgrounds();
        new Thread(new LessonLoader(this)).start();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true only for the two handled items, so the popup treats just those as consumed;
        // LanguageSettingActivity is given start_status 2.
        switch (item.getItemId()) {
            case R.id.menuHomeSettings:
                startActivity(new Intent(this, SettingActivity.class));
                return true;
            case R.id.menuHomeLanguage:
                Intent intent = new Intent(this, LanguageSettingActivity.class);
                intent.putExtra("start_status", 2);
                startActivity(intent);
                return true;
        }
        return false;
    }
}
