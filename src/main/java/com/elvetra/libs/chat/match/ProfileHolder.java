package com.elvetra.libs.chat.match;

import com.elvetra.libs.chat.entry.Profile;

public class ProfileHolder {
    public Profile profile = null;
    /**
     * The id is not stored; only profile is kept.
     */
    public ProfileHolder(String id, Profile profile) {
        this.profile = profile;
    }
}
