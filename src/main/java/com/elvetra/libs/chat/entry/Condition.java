/*
 * Holds a set of filter values with fixed starting values and converts it to and from JSON whose
 * keys are the field names. toJsonString writes every field through Gson, and the String
 * constructor reads the same keys back. That constructor keeps a field's starting value when its
 * key is missing or has the wrong type, so a round trip restores what was written.
 */
package com.elvetra.libs.chat.entry;

import com.google.gson.Gson;

import org.json.JSONObject;

public class Condition {
    /**
     * These starting values are what the no-argument and JSON constructors leave in place for
     * anything not set or not found.
     */
    int condition_level = 0;
    int condition_gender = 2;
    int condition_age_min = 1;
    int condition_age_max = 100;
    int condition_type = 0;
    int condition_member = 0;
    int condition_country = 0;
    String condition_language = "any";


    public Condition() {}

    public int getCondition_age_max() {
        return condition_age_max;
    }

    public int getCondition_age_min() {
        return condition_age_min;
    }

    public int getCondition_country() {
        return condition_country;
    }

    public int getCondition_gender() {
        return condition_gender;
    }

    public String getCondition_language() {
        return condition_language;
    }

    public int getCondition_level() {
        return condition_level;
    }

    public int getCondition_member() {
        return condition_member;
    }

    public int getCondition_type() {
        return condition_type;
    }

    public void setCondition_age_max(int condition_age_max) {
        this.condition_age_max = condition_age_max;
    }

    public void setCondition_age_min(int condition_age_min) {
        this.condition_age_min = condition_age_min;
    }

    public void setCondition_country(int condition_country) {
        this.condition_country = condition_country;
    }

    public void setCondition_gender(int condition_gender) {
        this.condition_gender = condition_gender;
    }

    public void setCondition_language(String condition_language) {
        this.condition_language = condition_language;
    }

    public void setCondition_level(int condition_level) {
        this.condition_level = condition_level;
    }

    public void setCondition_member(int condition_member) {
        this.condition_member = condition_member;
    }

    public void setCondition_type(int condition_type) {
        this.condition_type = condition_type;
    }

    /**
     * Gson writes each field, non-public ones included, under its own name and by default leaves
     * out a null field, so a null language comes back as "any" through the JSON constructor.
     */
    public String toJsonString() {
        return new Gson().toJson(this);
    }

    /**
     * condition_age_max stays 100; the fourth argument is unused.
     */
    public Condition(int level, int gender, int ageMin, int unused, int type, String language, int member, int country) {
        this.condition_level = level;
        this.condition_gender = gender;
        this.condition_age_min = ageMin;
        this.condition_type = type;
        this.condition_language = language;
        this.condition_member = member;
        this.condition_country = country;
    }

    /**
     * Each key is read in its own try, so one missing or non-integer value does not stop the
     * others; text that is not a JSON object leaves every starting value in place.
     */
    public Condition(String json) {
        try {
            JSONObject jsonCondition = new JSONObject(json);
            try {
                this.condition_level = jsonCondition.getInt("condition_level");
            } catch (Exception e) {

            }
            try {
                this.condition_gender = jsonCondition.getInt("condition_gender");
            } catch (Exception e) {
            }
            try {
                this.condition_age_min = jsonCondition.getInt("condition_age_min");
            } catch (Exception e) {
            }
            try {
                this.condition_age_max = jsonCondition.getInt("condition_age_max");
            } catch (Exception e) {
            }
            try {
                this.condition_type = jsonCondition.getInt("condition_type");
            } catch (Exception e) {
            }
            try {
                this.condition_language = jsonCondition.getString("condition_language");
            } catch (Exception e) {
            }
            try {
                this.condition_member = jsonCondition.getInt("condition_member");
            } catch (Exception e) {
            }
            // Unlike the keys above, condition_country has no inner try: if it is missing, the
            // outer catch swallows the error and the field keeps 0, while values already read stay
            // set.
            this.condition_country = jsonCondition.getInt("condition_country");
        } catch (Exception e){

        }

    }
}
