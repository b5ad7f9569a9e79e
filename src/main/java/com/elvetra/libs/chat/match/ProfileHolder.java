package com.elvetra.libs.chat.match;

import com.elvetra.libs.chat.entry.Profile;

public class ProfileHolder {
    public Profile profile = null;
    /**
     * The session id is not stored; only profile is kept.
     */
    public ProfileHolder(String sessionId, Profile profile) {
        this.profile = profile;
    }
}
