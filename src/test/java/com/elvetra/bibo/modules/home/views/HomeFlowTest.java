/*
 * Walks the home flow: the language screen hands over to HomeActivity, whose lesson grid fills
 * after a background load. Taps on the tiles then start a lesson, subscription or download screen,
 * or show an error. awaitLessons is the shared sync point. It idles the main looper in real time
 * until a new adapter appears, then lays the grid out so that view holders exist. startHome and
 * tapTile build on it, and LessonDownloadTest reuses all three.
 */
package com.elvetra.bibo.modules.home.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.elvetra.bibo.R;
import com.elvetra.bibo.modules.home.models.LessonModel;
import com.elvetra.bibo.modules.lesson.views.LessonRecordableActivity;
import com.elvetra.bibo.modules.setting.views.LanguageSettingActivity;
import com.elvetra.bibo.modules.setting.views.SubsActivity;
import com.elvetra.libs.ads2.AppPrefs;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.entry.EntryProLesson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {

    /** Idles the main looper until the lesson grid shows an adapter other than old. */
    static RecyclerView awaitLessons(HomeActivity home, RecyclerView.Adapter<?> old) throws InterruptedException {
        RecyclerView grid = home.findViewById(R.id.mainRecycleView);
        // Waits up to 500 rounds of 10 ms, five seconds in all. Passing the adapter seen before a
        // tab switch makes the loop wait for its replacement. A timeout is not reported here, so
        // the callers' assertions catch it.
        for (int i = 0; i < 500 && (grid.getAdapter() == null || grid.getAdapter() == old); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A RecyclerView that is not attached creates no children until it is measured and laid
        // out. A 1080×1920 pixel area gives room for the three tiles, so
        // findViewHolderForAdapterPosition and getChildCount see them.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    static String names(HomeActivity home) {
        StringBuilder names = new StringBuilder();
        // Reads home.lessons, so the names are those of the topic loaded last, joined by single
        // spaces.
        for (LessonModel lesson : home.lessons) names.append(lesson.getName()).append(' ');
        return names.toString().trim();
    }

    static HomeActivity startHome() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        awaitLessons(home, null);
        return home;
    }

    /** Taps the tile at position and returns the screen it started, or null. */
    static Intent tapTile(HomeActivity home, int position) {
        RecyclerView grid = home.findViewById(R.id.mainRecycleView);
        // Throws NullPointerException when the position has no laid-out holder, for example before
        // awaitLessons has run.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.boxLessonItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the tap started nothing, for example when an error dialog was shown instead.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsLanguageScreenThenStartOpensHomeWhoseTabsSwitchTopics() throws Exception {
        LanguageSettingActivity launcher = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        Spinner said = launcher.findViewById(R.id.languageSpnISaid);
        // The first spinner holds one entry per item of the arr_country_codes_said array.
        assertEquals(getContext().getResources().getStringArray(R.array.arr_country_codes_said).length, said.getCount());
        assertNotNull(launcher.findViewById(R.id.languageSpnILearn));

        launcher.findViewById(R.id.languageBtnStart).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The language screen finishes itself once it hands over to home.
        assertTrue(launcher.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        RecyclerView grid = awaitLessons(home, null);
        // The progress bar is hidden once the lessons arrive.
        assertEquals(View.GONE, home.findViewById(R.id.progressBar).getVisibility());
        assertEquals("Animals Fruits Colors", names(home));
        // Three tiles, one per lesson of the first topic.
        assertEquals(3, grid.getChildCount());

        home.findViewById(R.id.btnInterPort).performClick();
        // The current adapter is passed so the wait ends only when the next topic's adapter is
        // set.
        awaitLessons(home, grid.getAdapter());
        assertEquals("Family Body Kitchen", names(home));
        home.findViewById(R.id.btnAdvanLand).performClick();
        awaitLessons(home, grid.getAdapter());
        assertEquals("Weather Jobs Travel", names(home));
    }

    @Test
    public void savedLanguageGoesStraightToHome() {
        // A stored language code makes the language screen finish at once and start HomeActivity.
        AppPrefs.setLanguageCode(getContext(), "vi");
        LanguageSettingActivity launcher = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuOpensSettingsAndLanguage() throws Exception {
        HomeActivity home = startHome();
        home.findViewById(R.id.imgMenuHome).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A RoboMenuItem with the item id is passed to onMenuItemClick directly, without picking
        // it from the shown popup.
        org.robolectric.fakes.RoboMenuItem settings = new org.robolectric.fakes.RoboMenuItem(R.id.menuHomeSettings);
        assertTrue(home.onMenuItemClick(settings));
        assertEquals("com.elvetra.bibo.SettingActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.onMenuItemClick(new org.robolectric.fakes.RoboMenuItem(R.id.menuHomeLanguage)));
        Intent language = shadowOf(home).getNextStartedActivity();
        assertEquals(LanguageSettingActivity.class.getName(), language.getComponent().getClassName());
        // The default passed is 1, so a value of 2 proves the activity set start_status itself.
        assertEquals(2, language.getIntExtra("start_status", 1));
    }

    @Test
    public void vipTileNeedsSubscriptionAndPresentDataOpensLesson() throws Exception {
        HomeActivity home = startHome();
        // Colors (position 2) is VIP.
        assertEquals(SubsActivity.class.getName(), tapTile(home, 2).getComponent().getClassName());

        // Fruits (id 2) with its data folder present opens the lesson screen.
        File folder = StorageUtil.createCacheFile(home, "data" + File.separator + 2, "a").getParentFile();
        // The parent of the file from createCacheFile is the lesson 2 data folder. Two one-byte
        // files written there make it count as present.
        java.nio.file.Files.write(new File(folder, "a").toPath(), new byte[]{1});
        java.nio.file.Files.write(new File(folder, "b").toPath(), new byte[]{1});
        Intent lesson = tapTile(home, 1);
        assertEquals(LessonRecordableActivity.class.getName(), lesson.getComponent().getClassName());
        // Both extras carry id 2, and the entry's cate_id is the lesson's topic, 1.
        assertEquals(2, ((LessonModel) lesson.getSerializableExtra("EXTRA_LESSON_MODEL")).getId());
        EntryProLesson entry = (EntryProLesson) lesson.getSerializableExtra("entry");
        assertEquals(2, entry.getId());
        assertEquals(1, entry.getCate_id());

        // A recorded subscription opens the VIP lesson too (here: its download).
        com.google.android.gms.ads.p.a_2.x(home, "bibo_3m");
        // The same VIP tile now yields a download request for en_3.zip instead of the subscription
        // screen.
        Intent download = tapTile(home, 2);
        assertEquals("https://lessons.example/bibo/v1/en_3.zip", download.getStringExtra("url"));
    }

    @Test
    public void noNetworkShowsError() throws Exception {
        HomeActivity home = startHome();
        // A null active network makes the connectivity check see no connection.
        shadowOf((android.net.ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no network the tap starts no activity.
        assertEquals(null, tapTile(home, 0));
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        assertEquals(home.getString(R.string.error_no_network), shadowOf(dialog).getMessage().toString());
    }

    static Context getContext() {
        return RuntimeEnvironment.getApplication();
    }
}
