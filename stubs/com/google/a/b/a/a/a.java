// Stand-in for the sign-in and user-info services, not the real SDK: a plain stand-in that lets
// DriveAuthHelper run; no sign-in service is rebuilt here.
package com.google.a.b.a.a;

/** The user info: id and e-mail. */
public class a {
    private final String id;
    private final String email;

    public a(String id, String email) {
        this.id = id;
        this.email = email;
    }

    public String a() {
        return id;
    }

    public String d() {
        return email;
    }
}
