/*
 * Carries a user's public profile values and converts them to and from JSON whose keys are the
 * field names. toJsonString writes every field through Gson. The String constructor reads the
 * fields back one key at a time and keeps a field's initial value when its key is missing or
 * mistyped.
 */
package com.elvetra.libs.chat.entry;

import com.google.gson.Gson;

import org.json.JSONObject;

public class Profile {
    public int profile_level = 0;
    public double profile_star = 0;
    public int profile_gender = 0;
    public int profile_age = 0;
    public int profile_type = 0;
    public String profile_avatar = "";
    public String profile_name = "";
    public int profile_userId = 0;
    public String profile_language = "";

    public Profile(double profile_star, int profile_level, int profile_gender, int profile_age, int profile_type, String profile_avatar, String profile_name, int profile_userId, String language) {
        this.profile_star = profile_star;
        this.profile_level = profile_level;
        this.profile_gender = profile_gender;
        this.profile_age = profile_age;
        this.profile_type = profile_type;
        this.profile_avatar = profile_avatar;
        this.profile_name = profile_name;
        this.profile_userId = profile_userId;
        // An empty language becomes "en"; language must not be null, since equals is called on it.
        if(language.equals("")){
            language = "en";
        }
        this.profile_language = language;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    /**
     * Keys are read one by one, so a bad value only costs that field; input that is not a JSON
     * object leaves every initial value.
     */
    public Profile(String json) {
        try {
            JSONObject jsonProfile = new JSONObject(json);
            try {
                this.profile_level = jsonProfile.getInt("profile_level");
            } catch (Exception e) {

            }
            try {
                this.profile_star = jsonProfile.getDouble("profile_star");
            } catch (Exception e) {

            }
            try {
                this.profile_gender = jsonProfile.getInt("profile_gender");
            } catch (Exception e) {

            }
            try {
                this.profile_age = jsonProfile.getInt("profile_age");
            } catch (Exception e) {

            }
            try {
                this.profile_type = jsonProfile.getInt("profile_type");
            } catch (Exception e) {

            }
            try {
                this.profile_avatar = jsonProfile.getString("profile_avatar");
            } catch (Exception e) {

            }

            try {
                this.profile_name = jsonProfile.getString("profile_name");
            } catch (Exception e) {

            }
            try {
                this.profile_userId = jsonProfile.getInt("profile_userId");
            } catch (Exception e) {

            }
            // profile_language has no inner try; if it is missing, the outer catch leaves it "",
            // and the "en" substitution of the other constructor does not happen here.
            this.profile_language = jsonProfile.getString("profile_language");
        } catch (Exception e){

        }

    }
}
