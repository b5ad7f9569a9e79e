/*
 * Stores chat settings in the private SharedPreferences file "ANDROID_WEB_CHAT": server URL, start
 * time, session id, the partner profile as Gson JSON, and the four filter codes that
 * ChatFilterActivity reads and writes. Each setter makes its own editor and commits at once, so
 * the getters read back the new value straight away.
 */
package com.elvetra.libs.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.elvetra.libs.chat.entry.Profile;

public class ChatPrefs {
    private final SharedPreferences prefs;
    private final Context context;

    public ChatPrefs(Context context) {
        super();

        this.context = context;
        prefs = context.getSharedPreferences("ANDROID_WEB_CHAT", Context.MODE_PRIVATE);
    }

    public void setServerUrl(String serverUrl) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SERVER_CHAT_URL", serverUrl);
        // commit writes synchronously on the calling thread before returning, unlike apply.
        editor.commit();
    }


    public void setStartTime(long startTime) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("START_TIME_CHAT", startTime);
        editor.commit();
    }

    public void setProfile(Profile profile) {
        Gson gson = new Gson();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_PROFILE_PARTNER", gson.toJson(profile));
        editor.commit();
    }


    /**
     * The filter keys are spelled "FILER_..." as shown. Renaming them would hide values that are
     * already stored. The defaults (age 0, country 0, gender 2, member 0) each mean "any" in
     * ChatFilterActivity.
     */
    public int getAge() {
        return prefs.getInt("FILER_CHAT_AGE", 0);
    }


    public int getCountry() {
        return prefs.getInt("FILER_CHAT_COUNTRY", 0);
    }


    public int getGender() {
        return prefs.getInt("FILER_CHAT_GENDER", 2);
    }


    public int getMember() {
        return prefs.getInt("FILER_CHAT_MEMBER", 0);
    }

    public String getServerUrl() {
        // Returned when no server URL has been stored.
        return prefs.getString("SERVER_CHAT_URL", "ws://203.0.113.10:8080/chat_v3/chat");
    }

    public long getStartTime() {
        return prefs.getLong("START_TIME_CHAT", 0L);
    }


    public String getSessionId() {
        // Null until setSessionId has been called.
        return prefs.getString("KEY_SESSION_ID", null);
    }

    public void setSessionId(String sessionId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_SESSION_ID", sessionId);
        editor.commit();

    }

    public void setAge(int age) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("FILER_CHAT_AGE", age);
        editor.commit();
    }


    public void setCountry(int country) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("FILER_CHAT_COUNTRY", country);
        editor.commit();
    }


    public void setGender(int gender) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("FILER_CHAT_GENDER", gender);
        editor.commit();
    }


    public void setMember(int member) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("FILER_CHAT_MEMBER", member);
        editor.commit();
    }


    /**
     * Reads the JSON written by setProfile. It is null if no profile was saved, and it is passed
     * to the Profile constructor as is.
     */
    public Profile getProfile() {

        String strProfile = prefs.getString("KEY_PROFILE_PARTNER", null);
        return new Profile(strProfile);
    }

}
