// Stand-in for the sign-in and user-info services, not the real SDK: a plain stand-in that lets
// DriveAuthHelper run; no sign-in service is rebuilt here.
package com.google.a.b.a;

import com.google.a.a.a.a.h;

import java.io.IOException;

/**
 * The user-info service. h() (its user-info resource) and a() (that resource's get request) are
 * this object; e() runs the call. The user's id and e-mail come from the system properties
 * cloud.user.id and cloud.user.email.
 */
public class a_2 {
    private final h credential;

    a_2(h credential) {
        this.credential = credential;
    }

    public a_2 h() {
        return this;
    }

    public a_2 a() {
        return this;
    }

    public com.google.a.b.a.a.a e() throws IOException {
        if (credential.a() == null || !credential.a().startsWith(com.google.a.a.c.a.a.c.ACCESS)) {
            throw new IOException("invalid_token");
        }
        // Any accepted token gives the same user; a real user-info service answers for the token's
        // own account.
        return new com.google.a.b.a.a.a(System.getProperty("cloud.user.id", "user"),
                System.getProperty("cloud.user.email", "user@example.com"));
    }
}
