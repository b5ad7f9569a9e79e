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
    public MatchRequest(Condition condition, Profile profile, String appId) {
        this.condition = condition;
        this.profile = profile;
        this.app_id = appId;
    }
}
