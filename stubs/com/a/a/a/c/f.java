// Maps jackson-core's ReaderBasedJsonParser under the name this code uses.
package com.a.a.a.c;

import com.a.a.a.b.d;
import com.belnonix.json.i;
import com.belnonix.json.n;
import com.fasterxml.jackson.core.json.ReaderBasedJsonParser;

import java.io.Reader;

public class f extends i {
    public f(d ctxt, int features, Reader r, n codec, com.a.a.a.d.d symbols) {
        super(new ReaderBasedJsonParser(ctxt, features, r, codec, symbols.child));
    }
}
