package com.elvetra.libs.chat.match;

import com.elvetra.libs.chat.entry.Condition;
import com.elvetra.libs.chat.entry.Profile;

public class MatchRequest {
    Condition condition;
    Profile profile;
    String app_id;
    /**
     * The filter, the user's own profile and the app's package name, under the keys the server
     * reads.
     */
    public MatchRequest(Condition condition_public_note, Profile profile, String condition_public) {
        this.condition = condition_public_note;
        this.profile = profile;
        this.app_id = condition_public;
    }
}
