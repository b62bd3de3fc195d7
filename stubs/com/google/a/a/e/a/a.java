// Stand-in for the sign-in and user-info services, not the real SDK: a plain stand-in that lets
// DriveAuthHelper run; no sign-in service is rebuilt here.
package com.google.a.a.e.a;

/** The transport the calls go through; the stand-in answers them in-process. */
public class a {
    public static a a() {
        return new a();
    }
}
