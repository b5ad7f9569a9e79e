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

    public void setServerUrl(String paramString) {
        SharedPreferences.Editor localEditor = prefs.edit();
        localEditor.putString("SERVER_CHAT_URL", paramString);
        localEditor.commit();
    }


    public void setStartTime(long paramLong) {
        SharedPreferences.Editor localEditor = prefs.edit();
        localEditor.putLong("START_TIME_CHAT", paramLong);
        localEditor.commit();
    }

    public void setProfile(Profile profile) {
        Gson gson = new Gson();
        SharedPreferences.Editor localEditor = prefs.edit();
        localEditor.putString("KEY_PROFILE_PARTNER", gson.toJson(profile));
        localEditor.commit();
    }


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
        return prefs.getString("SERVER_CHAT_URL", "ws://203.0.113.10:8080/chat_v3/chat");
    }

    public long getStartTime() {
        return prefs.getLong("START_TIME_CHAT", 0L);
    }


    public String getSessionId() {
        return prefs.getString("KEY_SESSION_ID", null);
    }

    public void setSessionId(String sessionId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_SESSION_ID", sessionId);
        editor.commit();

    }

    public void setAge(int paramInt) {
        SharedPreferences.Editor localEditor = prefs.edit();
        localEditor.putInt("FILER_CHAT_AGE", paramInt);
        localEditor.commit();
    }


    public void setCountry(int paramInt) {
        SharedPreferences.Editor localEditor = prefs.edit();
        localEditor.putInt("FILER_CHAT_COUNTRY", paramInt);
        localEditor.commit();
    }


    public void setGender(int paramInt) {
        SharedPreferences.Editor localEditor = prefs.edit();
        localEditor.putInt("FILER_CHAT_GENDER", paramInt);
        localEditor.commit();
    }


    public void setMember(int paramInt) {
        SharedPreferences.Editor localEditor = prefs.edit();
        localEditor.putInt("FILER_CHAT_MEMBER", paramInt);
        localEditor.commit();
    }


    public Profile getProfile() {

        String strProfile = prefs.getString("KEY_PROFILE_PARTNER", null);
        Profile myProfile = new Profile(strProfile);

        return myProfile;
    }

}
