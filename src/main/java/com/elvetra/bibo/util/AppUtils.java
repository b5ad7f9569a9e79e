/*
 * Static helpers for the lesson screens. They load images from assets or cached lesson files,
 * compute screen scale factors against a 1080 by 1920 reference, and find a lesson's data folder
 * across storage volumes. They also build MD5 names for lesson images, using toHex for the
 * lowercase hex that LessonModel relies on, and run a one-second tada animation.
 */
package com.elvetra.bibo.util;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.elvetra.bibo.R;
import com.elvetra.bibo.animations.AnimationHelper;
import com.elvetra.bibo.animations.AnimationTechniques;
import com.elvetra.bibo.modules.lesson.models.WordModel;
import com.elvetra.libs.common.StorageUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class AppUtils {
    /**
     * Writes each byte as two lowercase hex digits, high nibble first, because the inner loop runs
     * exactly twice: once for the upper four bits and once for the lower four. A byte 0xA3 appends
     * 'a' then '3', and a 16-byte MD5 digest gives 32 characters.
     */
    private static String toHex(byte bytes[]) {
        StringBuilder strbuf = new StringBuilder(bytes.length * 2);
        int i = 0;
        for (i = 0; i < bytes.length; i++) {
            // The mask after the shift drops the sign bits that a negative byte carries when it is
            // widened to int.
            int j = ((int) bytes[i] >>> 4) & 0xF;
            for (int k = 0;; k++) {
                if ((j >= 0) && (j <= 9)) {
                    strbuf.append((char) ('0' + j));  //according to ASCII
                } else {
                    strbuf.append((char) ('a' + j - 10));
                }
                j = ((int) bytes[i]) & 0xF;
                if (k >= 1) {
                    break;
                }
            }
        }
        return strbuf.toString();
    }

    public static void loadImage(Context ctx, ImageView imgView, String url) {
        // Above API 19 the URL goes to the library loader; on API 19 and lower the image view is
        // hidden and nothing is loaded.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            String prefix = "file:///android_asset";
            boolean loadAsset = url.startsWith(prefix);
            if (loadAsset) {
                com.elvetra.libs.AppUtils.loadImage(ctx, Uri.parse(url).toString(), imgView, null);
            } else {
                com.elvetra.libs.AppUtils.loadImage(ctx, Uri.fromFile(new File(url)).toString(), imgView, null);
            }
        } else {
            imgView.setVisibility(View.GONE);
        }
    }

    public static void loadModelImage(Context ctx, final ImageView imgView, WordModel model, float scale) {
        int reqWidth = ctx.getResources().getDimensionPixelSize(R.dimen.object_image_size);
        reqWidth = Math.round((float)reqWidth * scale);
        // The image is looked up in the cached data/<lesson id> folder; when it is missing, the
        // view is left unchanged.
        File image = StorageUtil.findCacheFile(ctx, "data" + File.separator + model.getLessonId(), model.getImageName());
        if(image != null){
            com.elvetra.libs.AppUtils.loadImage(ctx, Uri.fromFile(image).toString(), imgView, null);
        }
    }

    /*
    * Get the value of the dimen
    * @Param  Resource id
    * @ret the integer value of the dimen for the resource id
    * */
    public static int getDimenPixelSize(Context ctx, int dimenId) {
        return ctx.getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * In landscape the screen height is divided by 1080, in portrait by 1920. A portrait screen
     * 1280 pixels tall gives 1280 / 1920 ≈ 0.667.
     */
    public static float getWidthScale(Activity activity) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ((float) com.elvetra.libs.AppUtils.getScreenHeight(activity)) / 1080.0f;
        } else {
            return ((float)com.elvetra.libs.AppUtils.getScreenHeight(activity)) / 1920.f;
        }
    }

    /**
     * Mirrors getWidthScale using the screen width, divided by 1920 in landscape and by 1080 in
     * portrait. A portrait screen 720 pixels wide gives ≈ 0.667.
     */
    public static float getHeightScale(Activity activity) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ((float)com.elvetra.libs.AppUtils.getScreenWidth(activity)) / 1920.0f;
        } else {
            return ((float)com.elvetra.libs.AppUtils.getScreenWidth(activity))/ 1080.f;
        }
    }

    /**
     * Checks <storage dir>/<sdcard folder name>/data/<lessonId> on each storage location, in the
     * order StorageUtil returns them. It returns the absolute path of the first such folder that
     * exists with enough files, or null when the context is null or no location qualifies.
     */
    public static String findLessonDataPath(Context ctx, int lessonId) {
        String lessonPathPrefix = new StringBuilder("data").append(File.separator).append(lessonId).toString();
        if (ctx != null) {
            if (lessonPathPrefix != null && !lessonPathPrefix.equals("")) {
                ArrayList<File> locations = StorageUtil.getStorageDirs(ctx, false);
                String baseFolderName = StorageUtil.getSdcardFolderName(ctx);

                File findFile;
                Iterator<File> iterator = locations.iterator();
                do {
                    if (iterator.hasNext()) {
                        findFile = iterator.next();
                        findFile = new File(findFile, new StringBuilder(baseFolderName).append(File.separator).append(lessonPathPrefix).toString());
                        if (findFile.exists()) {
                            // listFiles returns null when the path is not a readable directory;
                            // the check treats that as not found.
                            File[] listImageFiles = findFile.listFiles();
                            // a lesson folder only counts once it holds at least 11 files
                            if (listImageFiles != null && listImageFiles.length >= 11) {
                                break;
                            }
                        }
                    } else {
                        // Running out of locations clears findFile, so the caller gets null rather
                        // than the last candidate tried.
                        findFile = null;
                        break;
                    }
                } while (true);
                if (findFile == null) {
                    return null;
                } else {
                    return findFile.getAbsolutePath();

                }
            }
        }
        return null;
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Hashes the string's ISO-8859-1 bytes and returns the digest as lowercase hex, or an empty
     * string if MD5 or the charset is unavailable.
     */
    public static String md5(String str) {
        byte bytes[] = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // In ISO-8859-1 each char encodes to one byte, so str.length() covers the whole array;
            // characters outside that charset are replaced before hashing.
            digest.update(str.getBytes("iso-8859-1"), 0, str.length());
            bytes = digest.digest();
            return toHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException ee) {
            return "";
        }
    }

    public static AnimationHelper.AnimationRunner playTadaAnimation(View view, Animator.AnimatorListener listener) {
        AnimationHelper.AnimationBuilder builder = AnimationHelper.with(AnimationTechniques.Tada);
        // Runs for one second with no repeats, eased in and out. The listener receives the
        // animator callbacks, and the caller gets the returned runner.
        builder.duration(1000L);
        builder.repeat(0);
        builder.pivot(Float.MAX_VALUE, Float.MAX_VALUE);
        builder.interpolate(new AccelerateDecelerateInterpolator());
        builder.withListener(listener);
        return builder.playOn(view);
    }
}
