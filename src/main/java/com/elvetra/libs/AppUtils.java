/*
 * Static helpers used across the app: screen size and orientation, an external-storage folder,
 * Glide image loading into an ImageView, bounded random numbers, checks that throw
 * IllegalArgumentException, English-locale string normalizing, and default SharedPreferences
 * storage. putObjectPref and loadObjectPref work as a pair: one stores an object as a Gson JSON
 * string under a key, and the other parses that string back into a requested class. No method
 * keeps state; each call works only on the context, view or values passed in.
 */
package com.elvetra.libs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.gson.Gson;

import java.io.File;
import java.util.Locale;
import java.util.Random;

public final class AppUtils {
    public static int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }
    /**
     * The context must be an Activity, or the cast throws ClassCastException; returns the default
     * display height in pixels.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    /**
     * Same Activity precondition as getScreenHeight; returns the default display width in pixels.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * Creates folderName and any missing parents under the external storage root. Returns the
     * absolute path when the entry already exists or mkdirs succeeds, and an empty string when
     * creation fails, so callers must test for empty.
     */
    public static String getOrCreateExternalDir(String folderName) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + folderName);
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return dir.getAbsolutePath();
    }

    /**
     * With round set, applies a center-inside, center-crop, rounded-corner chain with radius
     * dpToPx(6, context) and caches both source and result on disk. The round branch does nothing
     * if imageView, context or path is null, and it attaches the listener as given; without round,
     * the call goes to loadImage.
     */
    public static void loadImageOptional(boolean round, Context context, String path, ImageView imageView, com.bumptech.glide.request.RequestListener<Drawable> listener){
        if(round) {
            if (imageView != null && context != null && path != null) {
                // Glide runs the transforms in the order listed, so rounding is applied last, to
                // the cropped image.
                com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                        .transform(new com.bumptech.glide.load.resource.bitmap.CenterInside(), new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new RoundedCorners(com.elvetra.libs.common.AppUtils.dpToPx(6, context)));
                com.bumptech.glide.RequestBuilder<Drawable> requestOriginBuilder = (com.bumptech.glide.RequestBuilder<Drawable>) com.bumptech.glide.Glide.with(context).load(path)
                        .apply(requestOptions)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                requestOriginBuilder.listener(listener);
                requestOriginBuilder.into(imageView);
            }
        }
        else{
            loadImage(context, path, imageView, listener);
        }
    }

    /**
     * Resource ids of zero or below are skipped, as is a null view.
     */
    public static void loadResourceImage(Context context, int resourceId, ImageView imageView){
        if(imageView != null && resourceId > 0) {
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop());
            ((com.bumptech.glide.RequestBuilder<Drawable>) com.bumptech.glide.Glide.with(context)
                    .load(resourceId)
                    .apply(requestOptions)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                    .into(imageView);
        }
    }

    /**
     * Adds no transform and caches only the original data on disk; a null view, context or path
     * makes the call a no-op.
     */
    public static void loadImage(Context context, String path, ImageView imageView, com.bumptech.glide.request.RequestListener<Drawable> listener){
        if (imageView != null && context != null && path != null) {
            com.bumptech.glide.RequestBuilder<Drawable> requestOriginBuilder = (com.bumptech.glide.RequestBuilder<Drawable>) com.bumptech.glide.Glide.with(context)
                    .load(path)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);

            if (listener != null) {
                requestOriginBuilder.listener(listener);
                requestOriginBuilder.into(imageView);
            } else {
                requestOriginBuilder.into(imageView);
            }
        }
    }

    public static void loadUrlImage(Context context, String address, ImageView imageView){
        if (imageView != null && address != null) {
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop());
            ((com.bumptech.glide.RequestBuilder<Drawable>) com.bumptech.glide.Glide.with(context)
                    .load(address)
                    .apply(requestOptions)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                    .into(imageView);
        }
    }

    /**
     * Uses the same chain as the round branch of loadImageOptional, but loads a resource; any
     * non-zero id passes, negative ones included.
     */
    public static void loadResourceImageRounded(Context context, int resourceId, ImageView imageView, com.bumptech.glide.request.RequestListener<Drawable> listener){
        if(imageView != null && context != null && resourceId != 0) {
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterInside(), new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                    new RoundedCorners(com.elvetra.libs.common.AppUtils.dpToPx(6, context)));
            com.bumptech.glide.RequestBuilder<Drawable> requestOriginBuilder = (com.bumptech.glide.RequestBuilder<Drawable>) com.bumptech.glide.Glide.with(context)
                    .load(resourceId)
                    .apply(requestOptions)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            requestOriginBuilder.listener(listener);
            requestOriginBuilder.into(imageView);
        }
    }

    /**
     * Circle-crops with full disk caching and has no null checks, so every argument must be set.
     */
    public static void loadImageDefault(Context context, String path, ImageView imageView){
        ((com.bumptech.glide.RequestBuilder<Drawable>) com.bumptech.glide.Glide.with(context)
                .load(path)
                .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                .into(imageView);
    }

    /**
     * Returns an int from min to max inclusive. For min 3 and max 5, the double falls in [3, 6)
     * and the cast truncates it to 3, 4 or 5. The clamps then keep the result inside the bounds:
     * for min 5 and max 3, the double falls in (4, 5], is capped to 3 and then raised to 5.
     */
    public static int randomInt(int min, int max){
        double result = Math.random() * (max - min + 1) + min;
        int intResult = (int)result;
        int capped = (intResult > max) ? max : intResult;
        return (capped < min) ? min : capped;
    }

    /**
     * Result lies in [min, max); for min 2 and max 4, a draw of 0.25 gives 2.5.
     */
    public static double randomDouble(double min, double max){
        Random random = new Random();
        return min + (max - min) * random.nextDouble();
    }

    public static void requireNonNull(Object object){
        if (object == null)
            throw new IllegalArgumentException("Object must not be null");
    }

    public static void requireTrue(boolean value){
        if (!value)
            throw new IllegalArgumentException("Must be true");
    }

    /**
     * A string made only of spaces passes this check.
     */
    public static void requireNonEmpty(String value){
        if (value == null || value.length() == 0)
            throw new IllegalArgumentException("String must not be empty");
    }

    public static void requireNonEmptyWithMessage(String string, String message){
        if (string == null || string.length() == 0)
            throw new IllegalArgumentException(message);
    }

    /**
     * For example, "  Word " becomes "word"; a null string throws NullPointerException.
     */
    public static String normalize(String string){
        return toLowerCaseEn(string).trim();
    }

    /**
     * A fixed Locale.ENGLISH keeps the result the same on every device language, for example under
     * Turkish rules for the letter I.
     */
    public static String toLowerCaseEn(String source) {
        return source.toLowerCase(Locale.ENGLISH);
    }

    public static void putBooleanPref(Context context, String key, boolean value){
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.putBoolean(key, value);
        preferences.apply();
    }

    /**
     * Replaces any earlier value stored under key.
     */
    public static void putObjectPref(Context context, String key, Object object)
    {
        Gson gson = new Gson();
        String jsonString = gson.toJson(object);
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.putString(key, jsonString);
        preferences.apply();

    }

    /**
     * Returns null instead of throwing when the key is missing, when the stored value is not a
     * string, or when the JSON does not fit classType. The caller must cast the result.
     */
    public static Object loadObjectPref(Context context, String key, Class<?> classType){
        Gson gson = new Gson();
        String json = "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            json = prefs.getString(key, "");
        }
        catch(Exception e){
        }
        if(json == ""){
            return null;
        }
        try {
            return gson.fromJson(json, classType);
        }
        catch(Exception e){
            return null;
        }
    }

    /**
     * Returns 100 when plus_coin was never stored, and 0 when the stored value is not an int.
     */
    public static int getPlusCoin(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            return prefs.getInt("plus_coin", 100);
        }
        catch(Exception e){
            return 0;
        }
    }
}
