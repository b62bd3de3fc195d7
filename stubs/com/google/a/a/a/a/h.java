// Stand-in for the sign-in and user-info services, not the real SDK: a plain stand-in that lets
// DriveAuthHelper run; no sign-in service is rebuilt here.
package com.google.a.a.a.a;

/** A credential: the access and refresh token a code was exchanged for. */
public class h {
    private final String accessToken;
    private final String refreshToken;

    public h(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String a() {
        return accessToken;
    }

    public String b() {
        return refreshToken;
    }
}
