// Stand-in for the sign-in and user-info services, not the real SDK: a plain stand-in that lets
// DriveAuthHelper run; no sign-in service is rebuilt here.
package com.google.a.a.c.a.a;

import com.google.a.a.a.a.h;

/** The authorization-code flow. */
public class a {
    final d secrets;
    final boolean offline;

    a(d secrets, boolean offline) {
        this.secrets = secrets;
        this.offline = offline;
    }

    /** A token request for the code. */
    public c a(String code) {
        return new c(this, code);
    }

    /** The credential for the exchanged tokens; the stand-in keeps no store, so userId is unused. */
    public h a(h tokenResponse, String userId) {
        return tokenResponse;
    }
}
