// Stand-in for the sign-in and user-info services, not the real SDK: a plain stand-in that lets
// DriveAuthHelper run; no sign-in service is rebuilt here.
package com.google.a.a.c.a.a;

import com.google.a.a.d.ab;

import java.util.List;

/** Builder of the authorization-code flow. */
public class b {
    private final d secrets;
    private boolean offline = false;

    /**
     * Keeps only the secrets and drops the JSON factory, transport and scopes, which a real flow
     * builder keeps and uses.
     */
    public b(ab jsonFactory, com.google.a.a.e.a.a transport, d secrets, List<String> scopes) {
        this.secrets = secrets;
    }

    /** Access type: "offline" also issues a refresh token. */
    public b f(String accessType) {
        offline = "offline".equals(accessType);
        return this;
    }

    /** Approval prompt: shown by the browser page, nothing for the exchange. */
    public b e(String approvalPrompt) {
        return this;
    }

    public a a() {
        return new a(secrets, offline);
    }
}
