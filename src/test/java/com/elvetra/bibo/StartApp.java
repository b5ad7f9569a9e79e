/*
 * start builds each Activity from its Intent and then idles the main looper. That way anything the
 * Activity posts or starts while it is created is queued before the next getNextStartedActivity
 * check. The servers and the billing binding are set up before the launcher is resolved, so
 * requests made during startup find them. print walks the final view tree depth first, and the
 * same decor view is then drawn into the bitmap.
 */
package com.elvetra.bibo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import replacement.AccountServer;
import replacement.AdServer;
import replacement.ChatServer;
import replacement.LessonServer;
import replacement.TranslateServer;
import replacement.VideoServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric: the Activity that the manifest marks MAIN/LAUNCHER, through
 * the manifest's Application, then each Activity the app itself starts, as the system would; prints the
 * text of the visible views and writes target/screen.png. The replacement servers of stubs/ and the
 * billing stand-in are started first, as the host's part. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        LessonServer.start();
        TranslateServer.start();
        AccountServer.start();
        ChatServer.start();
        AdServer.start();
        VideoServer.start();
        // bindService calls with the PlayBillingStandIn intent connect to the given component and
        // binder instead of failing to resolve.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                PlayBillingStandIn.bindIntent(), PlayBillingStandIn.COMPONENT, PlayBillingStandIn.binder(RuntimeEnvironment.getApplication()));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher match is used. With no match, get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Activity activity = start(launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        // At most five follow-on activities are built, which bounds a chain of screens that keep
        // starting others. The last one built is the one reported.
        for (int i = 0; i < 5; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) break;
            activity = start(next);
        }
        System.out.println("== " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        print(decor);
        // Width and height are clamped to at least 1 because a bitmap cannot be created with a
        // zero size, as when the decor view was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Loads the class named by the intent's component. asSubclass throws ClassCastException
        // when it is not an Activity, and an intent without a component throws
        // NullPointerException here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs what the new Activity posted during setup, including any startActivity it
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(View view) {
        // A view that is GONE or INVISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews are left out. Buttons are printed too, since they are TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
