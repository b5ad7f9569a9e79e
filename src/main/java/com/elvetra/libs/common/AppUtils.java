/*
 * Static helpers shared across the app: device and network queries, store and in-app screen
 * launches, keyboard control, view and colour helpers, and locale setup. Most are a single call to
 * an Android API; a few read AppPrefs for purchase state or the saved language. The only state is
 * static: the SDK level, a bar style number and a random id made when the class loads.
 */
package com.elvetra.libs.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;

import com.elvetra.libs.ads2.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public final class AppUtils {
    /**
     * Copied from Build when the class loads and read by the version checks below.
     */
    public static int sdkVersion = Build.VERSION.SDK_INT;
    public static int barStyle = 0;
    /**
     * A new random UUID each time the process loads this class, so it changes across app restarts
     * and is not tied to the hardware.
     */
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    public static void setStatusBarColor(Activity activity, int color) {
        // Window.setStatusBarColor exists from API 21, so older devices keep the theme's colour.
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP)
            activity.getWindow().setStatusBarColor(color);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as offline; connected means a link is
        // up, not that any server is reachable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Key of today's counters (ads shown, chats started). */
    public static String getTodayKey() {
        // Locale.US keeps ASCII digits whatever the device locale, so the key is always eight
        // digits in yyyyMMdd form and changes at local midnight.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static boolean canShowAds(Context context) {
        // Ads are allowed only when AppPrefs records no purchase or subscription.
        return !AppPrefs.isPurchasedOrSubscribed(context);
    }

    public static boolean isEmulatedPath(String path) {
        // A plain substring test; null gives false.
        return path != null && path.contains("/emulated/");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // NameNotFoundException means the package manager does not know the package, which is
            // reported as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getNationCode(Context context) {
        // The default locale's country, lower-cased with Locale.US so the result does not follow
        // locale-specific casing rules; empty when the locale has no country.
        return Locale.getDefault().getCountry().toLowerCase(Locale.US);
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The given text followed by one line each for app version, OS and device. */
    public static String getDebugInfo(String text, Context context) {
        return text + "\nApp: " + getPackageName(context) + " " + getAppVersion(context)
                + "\nAndroid: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"
                + "\nDevice: " + getDeviceName();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** An id for this installation run, to tell log entries of different devices apart. */
    public static String getDeviceId() {
        return DEVICE_ID;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty string when the lookup fails, so getDebugInfo still builds its text.
            return "";
        }
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code higher up can still see the interruption; the
            // sleep ends early in that case.
            Thread.currentThread().interrupt();
        }
    }

    public static void openAppInStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the market scheme, the same intent is retried with the web store
            // page; a second ActivityNotFoundException propagates to the caller.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    public static void animateAlpha(View view, float from, float to, long duration) {
        animateAlpha(view, from, to, duration, 0);
    }

    /** Shows the view and fades its alpha from one value to the other after the delay. */
    public static void animateAlpha(View view, float from, float to, long duration, long startDelay) {
        // Visibility and the start alpha are set at once, before the delay, so the view shows at
        // from while it waits.
        view.setVisibility(View.VISIBLE);
        view.setAlpha(from);
        view.animate().alpha(to).setDuration(duration).setStartDelay(startDelay).start();
    }

    /** An empty list header or footer of the given height in dp. */
    public static View createSpacerView(Context context, int heightDp) {
        View view = new View(context);
        // AbsListView.LayoutParams is the type list headers and footers need; the height is
        // converted from dp first.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(heightDp, context)));
        return view;
    }

    /** The color with its alpha set to the given percent. */
    public static int colorWithAlpha(int color, int alphaPercent) {
        // Keeps the RGB bits and replaces the alpha byte. Example: 50 percent gives 50 * 255 / 100
        // = 127 (0x7F), so 0xFF336699 becomes 0x7F336699; integer division rounds down.
        return (color & 0x00FFFFFF) | ((alphaPercent * 255 / 100) << 24);
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's own dimension by name; 0 when the resource is absent.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getDrawableId(Context context, String name) {
        // Resolves a drawable by name at run time; 0 when none matches.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** Opens the dictionary popup for the word, translated to the saved language (else the device's). */
    public static void openWordDetail(String word, Activity activity) {
        String to = AppPrefs.getLanguageCode(activity);
        // An empty saved code falls back to the device language.
        openDictionary(word, to.equals("") ? getDeviceLanguage() : to, activity);
    }

    public static void openVietnameseDictionary(String word, Activity activity) {
        openDictionary(word, "vi", activity);
    }

    private static void openDictionary(String word, String to, Activity activity) {
        // The target activity is named by a class string and resolved in this app's package
        // through the context.
        Intent intent = new Intent().setClassName(activity, "com.elvetra.libs.translate.PopupDictionaryActivity");
        intent.putExtra("EXTRA_WORD", word);
        intent.putExtra("EXTRA_TO", to);
        activity.startActivity(intent);
    }

    public static void showUpgrade(Activity activity) {
        // Same by-name launch for the subscription screen.
        activity.startActivity(new Intent().setClassName(activity, "com.elvetra.bibo.modules.setting.views.SubsActivity"));
    }

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token ties the hide request to the window that holds the field.
        if (imm != null)
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        // Focus comes first because showSoftInput acts on the focused view; SHOW_IMPLICIT is a
        // request the system may decline.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /** A numeric day-month-year pattern in the locale's order, with a four-digit year. */
    public static String getDatePattern(Locale locale) {
        // The skeleton asks for day, month and a four-digit year; Android picks the order and
        // separators per locale, e.g. dd/MM/yyyy or MM/dd/yyyy.
        return android.text.format.DateFormat.getBestDateTimePattern(locale, "ddMMyyyy");
    }

    public static void applyLanguage(String code, Resources resources) {
        Configuration configuration = resources.getConfiguration();
        // Changes the given Resources in place; only strings read afterwards use the new language,
        // so views already inflated keep their text.
        configuration.setLocale(new Locale(code));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static boolean isWordSeparator(char c) {
        // Apostrophes count as part of a word so contractions stay whole; any other non-letter,
        // non-digit character splits words.
        return !Character.isLetterOrDigit(c) && c != '\'';
    }

    public static int dpToPx(int dp, Context context) {
        // The cast truncates toward zero: 10 dp at density 1.5 gives 15 px, 1 dp at 0.75 gives 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Hands back the text as given. */
    public static String decodeString(String text) {
        return text;
    }
}
