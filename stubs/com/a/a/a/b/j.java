// Maps jackson-core's OutputDecorator under the name this code uses.
package com.a.a.a.b;

import java.io.OutputStream;
import java.io.Writer;

public abstract class j {
    public abstract OutputStream a(d ctxt, OutputStream out);

    public abstract Writer a(d ctxt, Writer w);
}
