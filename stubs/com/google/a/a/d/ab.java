// Stand-in for the sign-in and user-info services, not the real SDK: a plain stand-in that lets
// DriveAuthHelper run; no sign-in service is rebuilt here.
package com.google.a.a.d;

/** The JSON factory handed to the flow and the user-info service. */
public abstract class ab {
}
