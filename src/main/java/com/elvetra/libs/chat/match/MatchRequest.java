package com.elvetra.libs.chat.match;

import com.elvetra.libs.chat.entry.Condition;
import com.elvetra.libs.chat.entry.Profile;

public class MatchRequest {
    /**
     * Keeps no fields; all three arguments are ignored.
     */
    public MatchRequest(Condition condition_public_note, Profile profile, String condition_public) {

    }
}
