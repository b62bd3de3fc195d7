// Maps jackson-core's WriterBasedJsonGenerator under the name this code uses.
package com.a.a.a.c;

import com.a.a.a.b.d;
import com.belnonix.json.e_2;
import com.belnonix.json.n;
import com.fasterxml.jackson.core.json.WriterBasedJsonGenerator;

import java.io.Writer;

public class k extends e_2 {
    public k(d ctxt, int features, n codec, Writer out) {
        super(new WriterBasedJsonGenerator(ctxt, features, codec, out));
    }
}
