/*
 * Shows a scrollable list of advertised apps fetched in the background. onCreate applies the
 * stored light or dark theme, builds the screen and starts an AdLoadTask that reports back through
 * the handler field. The handler hides the progress bar, moves ads for apps that are already
 * installed to the end of the list and binds the list to an AdAdapter. If no data came back and
 * there is no network, an alert is shown whose OK button finishes the activity.
 */
package com.elvetra.libs.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.adapter.AdAdapter;
import com.elvetra.libs.ads2.AdLoadTask;
import com.elvetra.libs.ads2.AppPrefs;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.entry.AdEntry;
import com.elvetra.libs.entry.WebserviceMess;

import java.util.ArrayList;

public class AdsListActivity extends Activity {

    /**
     * Calling overridePendingTransition right after finish makes the zoom animation replace the
     * default exit transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    /**
     * The default onBackPressed ends by calling finish, so the zoom transition is also set by the
     * finish override above.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    /**
     * Chosen in onCreate to match the theme, then used for both the status bar and the header
     * background.
     */
    int themeColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the layout is
        // inflated with it.
        if (AppPrefs.isDarkTheme(this)) {
            setTheme(R.style.MyAppThemeDark);
            themeColor = getResources().getColor(R.color.background_color_dark);
        } else {
            setTheme(R.style.MyAppThemeLight);
            themeColor = getResources().getColor(R.color.main);
        }
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ads_list);
        AppUtils.setStatusBarColor(this, themeColor);
        findViewById(R.id.header).setBackgroundColor(themeColor);
        String title = getIntent().getStringExtra("title");
        // A missing or empty title extra leaves the title from the layout.
        if (title != null && !title.equals(""))
            ((TextView) findViewById(R.id.txtTitle)).setText(title);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // Fades the progress bar from alpha 0 to 0.9 over 2000 ms while the load runs.
        AppUtils.animateAlpha(progressBar, 0f, 0.9f, 2000);
        WebserviceMess data = new WebserviceMess();
        data.setMessId(8);

        // The load runs on the thread pool executor so it does not wait behind other AsyncTasks on
        // the default serial executor. The result comes back later through handler.
        new AdLoadTask(this, handler, data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        listView = findViewById(R.id.listSoft);
        listView.setCacheColorHint(Color.TRANSPARENT);
        // The spacer header and footer are added here, before the handler sets the adapter.
        listView.addHeaderView(AppUtils.createSpacerView(this, 20));
        listView.addFooterView(AppUtils.createSpacerView(this, 100));
    }

    View progressBar;
    ArrayList<AdEntry> ads;
    ListView listView;
    AdAdapter adapter;
    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread and
     * can touch views directly.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @SuppressLint({"InlinedApi", "NewApi"})
        @Override
        public boolean handleMessage(Message msg) {

            // Returns without touching views if the activity finished while the load was running.
            if (isFinishing()) return false;
            progressBar.setVisibility(View.GONE);
            WebserviceMess data = (WebserviceMess) msg.obj;
            ads = (ArrayList<AdEntry>) data.getData();
            if (ads != null) {

                // Apps that are already installed are moved to the end of the list
                ArrayList<AdEntry> installed = new ArrayList<>();
                // Removing an item shifts the rest left, so i-- makes the next pass check the item
                // that moved into slot i. Example: [A, B, C] with A installed becomes [B, C] plus
                // installed [A], and the result is [B, C, A]. Both groups keep their relative
                // order.
                for (int i = 0; i < ads.size(); i++) {
                    if (AppUtils.isAppInstalled(AdsListActivity.this, ads.get(i).getPack())) {
                        installed.add(ads.get(i));
                        ads.remove(i);
                        i--;
                    }
                }
                ads.addAll(installed);
                // An empty list is never given an adapter, so the screen stays blank apart from
                // the header.
                if (ads.size() > 0) {

                    adapter = new AdAdapter(AdsListActivity.this, ads);
                    listView.setAdapter(adapter);
                    AppUtils.animateAlpha(listView, 0, 1f, 400);


                }
            } else {
                // Null data while the network is up shows nothing, apart from the hidden progress
                // bar.
                if (!AppUtils.isNetworkAvailable(AdsListActivity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AdsListActivity.this);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage(R.string.error_no_network);
                    builder.setPositiveButton(android.R.string.ok, new FinishOnDismissListener(AdsListActivity.this));
                    builder.show();

                }
            }
            return false;
        }
    });


}
