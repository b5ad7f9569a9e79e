/*
 * Loads the selected tab's lessons from AssetDatabase on a worker thread into the activity, closes
 * the database, then messages loadHandler so the list is rebuilt on the main thread.
 */
package com.elvetra.bibo.modules.home.views;

import com.elvetra.bibo.util.AssetDatabase;

class LessonLoader implements Runnable {
    final HomeActivity activity;

    LessonLoader(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AssetDatabase db = new AssetDatabase(activity, null);
        activity.lessons = db.getLessonsByTopic(activity.selectedTab);
        synchronized ("AssetsDatabase") {
            db.close();
        }

        activity.loadHandler.sendEmptyMessage(0);
    }
}
