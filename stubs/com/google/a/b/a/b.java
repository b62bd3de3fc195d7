// Stand-in for the sign-in and user-info services, not the real SDK: a plain stand-in that lets
// DriveAuthHelper run; no sign-in service is rebuilt here.
package com.google.a.b.a;

import com.google.a.a.a.a.h;
import com.google.a.a.d.ab;

/** Builder of the user-info service for a credential. */
public class b {
    private final h credential;

    public b(ab jsonFactory, com.google.a.a.e.a.a transport, h credential) {
        this.credential = credential;
    }

    public a_2 a() {
        return new a_2(credential);
    }
}
