// Maps jackson-core's IOContext under the name this code uses.
package com.a.a.a.b;

import com.a.a.a.e.a;
import com.belnonix.json.a_2;
import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.io.IOContext;

public class d extends IOContext {
    public d(a recycler, Object source, boolean managed) {
        super(recycler, source, managed);
    }

    public void a(a_2 encoding) {
        setEncoding(JsonEncoding.valueOf(encoding.name()));
    }
}
