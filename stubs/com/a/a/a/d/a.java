// Maps jackson-core's ByteQuadsCanonicalizer (byte symbol table) under the name this code uses.
package com.a.a.a.d;

import com.fasterxml.jackson.core.sym.ByteQuadsCanonicalizer;

public class a {
    public final ByteQuadsCanonicalizer root = ByteQuadsCanonicalizer.createRoot();

    public static a a() {
        return new a();
    }
}
