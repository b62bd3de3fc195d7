// Maps jackson-core's InputDecorator under the name this code uses.
package com.a.a.a.b;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public abstract class e {
    public abstract InputStream a(d ctxt, InputStream in) throws IOException;

    public abstract Reader a(d ctxt, Reader r);
}
