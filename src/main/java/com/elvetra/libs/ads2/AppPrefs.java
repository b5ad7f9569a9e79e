/*
 * Stores and reads app settings and counters in two private SharedPreferences files: "MY_REF"
 * holds settings, purchase flags, cached video lists, the random key and the app-open counter, and
 * "MY_REF_LONG" holds per-day counters keyed by AppUtils.getTodayKey. Each getter supplies a
 * default when its key is absent, so a fresh install already gets a 07:00–21:00 reminder window,
 * every week day enabled and sound mode 1. incrementOpenCount feeds the open counter that
 * shouldShowAd compares with resource limits, together with today's ad count. Most writes use
 * apply, while the purchase flag, and on API 23+ the language code and file-access flag, use
 * commit, which blocks until the value is on disk.
 */
package com.elvetra.libs.ads2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.elvetra.bibo.R;
import com.elvetra.libs.common.AppUtils;

import java.util.Random;

import shared.text.concat.util.StringConcat;

public class AppPrefs {

	/**
	 * A null context is ignored; apply updates the in-memory preferences at once and writes to
	 * disk later, so a read in the same process sees the new count immediately.
	 */
	public static void setOpenCount(final Context context, final int count) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences("MY_REF",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = preferences.edit();
		ed.putInt("COUNT_OPEN_APP", count);
		ed.apply();
	}

	@SuppressLint("ApplySharedPref")
	public static void setPurchased(final Context context) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences("MY_REF",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = preferences.edit();
		ed.putBoolean("PURCHASE", true);
		ed.commit();
	}

	@SuppressLint("ApplySharedPref")
	public static void disableInvalidFileAccess(final Context context) {
		// Returns early once the flag is already false, so the write happens at most until the
		// first change; the stored default is true.
		if (!isInvalidFileAccessEnabled(context))
			return;

		SharedPreferences.Editor ed = context.getSharedPreferences("MY_REF",
				Context.MODE_PRIVATE).edit();
		ed.putBoolean("ENABLE_ACCESS_INVALID_FILE", false);
		// On API 23 and above the caller blocks until the value is written; older versions queue
		// the write with apply.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ed.commit();
		} else {
			ed.apply();
		}
	}

	public static String getCachedVideoList(final Context context,
			final String mark) {
		SharedPreferences sp = context.getSharedPreferences(
				"MY_REF", Context.MODE_PRIVATE);
		// Each mark has its own key, e.g. mark "en" reads "CACHE_VIDEO_LISTen"; a missing entry
		// gives "".
		return sp.getString("CACHE_VIDEO_LIST" + mark, "");
	}

	public static int getAdsShownToday(final Context context) {
		// Today's key is appended to "COUNT_ADS_SHOWN", so every day reads a different entry and
		// the count starts again at 0 on a new day.
		String today = AppUtils.getTodayKey();
		final SharedPreferences sp = context.getSharedPreferences(
				"MY_REF_LONG", Context.MODE_PRIVATE);
		return sp.getInt(StringConcat.startWith("COUNT_ADS_SHOWN")
				.append(today).toString(), 0);
	}

	public static boolean[] getRemindWeekDays(final Context context) {
		final SharedPreferences sp = context.getSharedPreferences(
				"MY_REF", Context.MODE_PRIVATE);
		// Seven slots, indexes 0 to 6, each read from "DATE_REMIND_IN_WEEK_" plus the index; a
		// missing key reads as true, so nothing stored means reminders on every day.
		boolean[] weekDays = new boolean[] { false, false, false, false, false,
				false, false };
		for (int i = 0; i < 7; i++) {
			weekDays[i] = sp
					.getBoolean("DATE_REMIND_IN_WEEK_" + i, true);
		}
		return weekDays;
	}

	public static String getLanguageCode(final Context context) {
		if (context == null)
			return "";
		final SharedPreferences sp = context.getSharedPreferences(
				"MY_REF", Context.MODE_PRIVATE);
		return sp.getString("CODE_LANGUAGE", "");
	}

	public static int getDailyCount(final Context context) {
		final String today = AppUtils.getTodayKey();
		// An empty day key gives 0 without opening the preferences file.
		if (today.equals(""))
			return 0;
		else {
			final SharedPreferences sp = context.getSharedPreferences(
					"MY_REF_LONG", Context.MODE_PRIVATE);
			// The daily count is stored under the bare day key, whereas the ad count prefixes it
			// with "COUNT_ADS_SHOWN".
			return sp.getInt(today, 0);
		}
	}

	/**
	 * Returns the stored key, or on first use builds ten random uppercase letters (26^10
	 * combinations), e.g. "QWERTYUIOP", stores it under "RAN_P_K" and returns it; later calls
	 * return the same stored string.
	 */
	public static String getOrCreateRandomKey(final Context context) {

		final SharedPreferences sp = context.getSharedPreferences(
				"MY_REF", Context.MODE_PRIVATE);
		String key = sp.getString("RAN_P_K", "");
		if (key.equals("")) {
			final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			final Random random = new Random();
			final char[] result = new char[10];
			for (int i = 0; i < result.length; i++) {
				result[i] = alphabet.charAt(random.nextInt(alphabet.length()));
			}
			key = new String(result);

			final SharedPreferences prefs = context.getSharedPreferences(
					"MY_REF", Context.MODE_PRIVATE);
			final SharedPreferences.Editor ed = prefs.edit();
			ed.putString("RAN_P_K", key);
			// apply updates the in-memory copy at once, so a second call in the same process finds
			// the key and does not generate a new one.
			ed.apply();
		}
		return key;
	}

	public static boolean isAutoRepeatReview(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(
				"MY_REF", Context.MODE_PRIVATE);
		return prefs.getBoolean("ReviewSettingAutoRepeat", true);
	}

	public static boolean isReviewDisplayNote(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(
				"MY_REF", Context.MODE_PRIVATE);
		return prefs.getBoolean("ReviewSettingDisplayNote", true);
	}

	public static int getReviewMoveTime(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(
				"MY_REF", Context.MODE_PRIVATE);
		return prefs.getInt("ReviewSettingTimeMove", 1);
	}

	public static int getReviewOffTime(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(
				"MY_REF", Context.MODE_PRIVATE);
		return prefs.getInt("ReviewSettingTimeOff", 2);
	}

	/**
	 * A null context gives the same default, 1, as a missing key.
	 */
	public static int getSoundMode(final Context context) {
		if (context == null)
			return 1;
		final SharedPreferences sp = context.getSharedPreferences(
				"MY_REF", Context.MODE_PRIVATE);
		return sp.getInt("SOUND_DEFAULT", 1);
	}

	public static int getSpeakingDifficulty(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(
				"MY_REF", Context.MODE_PRIVATE);
		return prefs.getInt("SpeakingSettingDifficult", 2);
	}

	public static int getSpeakingPerson(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(
				"MY_REF", Context.MODE_PRIVATE);
		return prefs.getInt("SpeakingSettingPerson", 0);
	}

	/**
	 * With getEndMinute, getStartHour and getStartMinute this yields 07:00 to 21:00 when nothing
	 * is stored; values come back exactly as stored, with no range check.
	 */
	public static int getEndHour(final Context context) {
		final SharedPreferences spf = context.getSharedPreferences(
				"MY_REF", Context.MODE_PRIVATE);
		return spf.getInt("TIME_END_HOUR", 21);
	}

	public static int getEndMinute(final Context context) {
		final SharedPreferences spf = context.getSharedPreferences(
				"MY_REF", Context.MODE_PRIVATE);
		return spf.getInt("TIME_END_MINUTE", 0);
	}

	public static int getStartHour(final Context context) {
		final SharedPreferences spf = context.getSharedPreferences(
				"MY_REF", Context.MODE_PRIVATE);
		return spf.getInt("TIME_START_HOUR", 7);
	}

	public static int getStartMinute(final Context context) {
		final SharedPreferences spf = context.getSharedPreferences(
				"MY_REF", Context.MODE_PRIVATE);
		return spf.getInt("TIME_START_MINUTE", 0);
	}

	/**
	 * Reads the current count (0 if absent) and stores count + 1 through setOpenCount, e.g. 3
	 * becomes 4, which shouldShowAd then compares with its minimum.
	 */
	public static void incrementOpenCount(final Context context) {
		final SharedPreferences sp = context.getSharedPreferences("MY_REF",
				Context.MODE_PRIVATE);
		final int count = sp.getInt("COUNT_OPEN_APP", 0);
		setOpenCount(context, count + 1);
	}

	/**
	 * Stays true until disableInvalidFileAccess stores false.
	 */
	public static boolean isInvalidFileAccessEnabled(final Context context) {
		final SharedPreferences sp = context.getSharedPreferences(
				"MY_REF", Context.MODE_PRIVATE);
		return sp.getBoolean("ENABLE_ACCESS_INVALID_FILE", true);
	}

	/**
	 * An ad needs AppUtils.canShowAds, today's count below max_ads_a_day, and at least minOpens
	 * recorded app opens.
	 */
	public static boolean shouldShowAd(final Context context) {
		if (!AppUtils.canShowAds(context))
			return false;
		// Equality already blocks: with max_ads_a_day 3 and 3 ads counted today the result is
		// false.
		if (AppPrefs.getAdsShownToday(context) >= context.getResources()
				.getInteger(R.integer.max_ads_a_day))
			return false;
		int minOpens = context.getResources().getInteger(
				R.integer.count_for_elvetra_app_ad);
		// A zero or negative resource value falls back to 4, so opens 0 to 3 give false and the
		// fourth recorded open gives true.
		if (minOpens <= 0) {
			minOpens = 4;
		}
		final SharedPreferences sp = context.getSharedPreferences("MY_REF",
				Context.MODE_PRIVATE);
		final int count = sp.getInt("COUNT_OPEN_APP", 0);
		return count >= minOpens;
	}

	public static boolean isDarkTheme(final Context context) {
		final SharedPreferences sp = context.getSharedPreferences("MY_REF",
				Context.MODE_PRIVATE);
		return sp.getBoolean("DARK_THEME", false);
	}

	/**
	 * Either the purchase flag or the subscription flag is enough; a null context gives false.
	 */
	public static boolean isPurchasedOrSubscribed(final Context context) {
		if (context == null)
			return false;
		else
			return context.getSharedPreferences("MY_REF", Context.MODE_PRIVATE)
					.getBoolean("PURCHASE", false)
					|| context.getSharedPreferences("MY_REF",
							Context.MODE_PRIVATE).getBoolean("SUBSCRIPTION",
							false);
	}

	/**
	 * Writes the mark-specific key that getCachedVideoList reads, e.g. mark "en" goes to
	 * "CACHE_VIDEO_LISTen".
	 */
	public static void setCachedVideoList(final Context context,
			final String mark, final String json) {
		SharedPreferences spf = context.getSharedPreferences(
				"MY_REF", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = spf.edit();
		ed.putString("CACHE_VIDEO_LIST" + mark, json);
		ed.apply();
	}

	/**
	 * days must hold at least seven entries, otherwise indexing throws; entry i is stored under a
	 * key built from "DATE_REMIND_IN_WEEK_" and i.
	 */
	public static void setRemindWeekDays(final Context context,
			final boolean[] days) {
		final SharedPreferences sp = context.getSharedPreferences(
				"MY_REF", Context.MODE_PRIVATE);
		final SharedPreferences.Editor ed = sp.edit();
		for (int i = 0; i < 7; i++) {
			ed.putBoolean(StringConcat.concat("DATE_REMIND_IN_WEEK_", i),
					days[i]);
			ed.apply();
		}
	}

	@SuppressLint("ApplySharedPref")
	public static void setLanguageCode(final Context context, final String code) {
		final SharedPreferences sp = context.getSharedPreferences(
				"MY_REF", Context.MODE_PRIVATE);
		final SharedPreferences.Editor ed = sp.edit();
		ed.putString("CODE_LANGUAGE", code);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ed.commit();
		} else {
			ed.apply();
		}
	}

}
