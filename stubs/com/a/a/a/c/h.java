// Maps jackson-core's UTF8JsonGenerator under the name this code uses.
package com.a.a.a.c;

import com.a.a.a.b.d;
import com.belnonix.json.e_2;
import com.belnonix.json.n;
import com.fasterxml.jackson.core.json.UTF8JsonGenerator;

import java.io.OutputStream;

public class h extends e_2 {
    public h(d ctxt, int features, n codec, OutputStream out) {
        super(new UTF8JsonGenerator(ctxt, features, codec, out));
    }
}
