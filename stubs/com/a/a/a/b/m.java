// Maps jackson-core's UTF8Writer under the name this code uses (jackson's class is final, so it is wrapped).
package com.a.a.a.b;

import com.fasterxml.jackson.core.io.UTF8Writer;

import java.io.FilterWriter;
import java.io.OutputStream;

public class m extends FilterWriter {
    public m(d ctxt, OutputStream out) {
        super(new UTF8Writer(ctxt, out));
    }
}
