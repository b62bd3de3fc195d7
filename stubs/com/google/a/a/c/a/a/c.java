// Stand-in for the sign-in and user-info services, not the real SDK: a plain stand-in that lets
// DriveAuthHelper run; no sign-in service is rebuilt here.
package com.google.a.a.c.a.a;

import com.google.a.a.a.a.h;

import java.io.IOException;
import java.util.UUID;

/** A token request: exchanges an authorization code for an access and a refresh token. */
public class c {
    /** Prefix of the access tokens this stand-in issues; the user-info call accepts only those. */
    public static final String ACCESS = "access.";

    private final a flow;
    private final String code;
    private String redirectUri = null;

    c(a flow, String code) {
        this.flow = flow;
        this.code = code;
    }

    public c g(String redirectUri) {
        this.redirectUri = redirectUri;
        return this;
    }

    /** The exchange. A code is one word: empty or containing whitespace, it is refused. */
    public h d() throws IOException {
        // Only the code's shape is checked here; a real authorization server also refuses codes it
        // never issued or that were already used.
        if (code.isEmpty() || code.matches("(?s).*\\s.*")) {
            throw new IOException("invalid_grant: " + code);
        }
        if (!flow.secrets.redirectUris.contains(redirectUri)) {
            throw new IOException("redirect_uri_mismatch: " + redirectUri);
        }
        return new h(ACCESS + UUID.randomUUID(), flow.offline ? "refresh." + UUID.randomUUID() : null);
    }
}
