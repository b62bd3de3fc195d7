// Stand-in for the sign-in and user-info services, not the real SDK: a plain stand-in that lets
// DriveAuthHelper run; no sign-in service is rebuilt here.
package com.google.a.a.b.a.a;

import com.google.a.a.d.ab;

public class a extends ab {
    public static a a() {
        return new a();
    }
}
