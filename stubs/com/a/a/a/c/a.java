// Maps jackson-core's ByteSourceJsonBootstrapper under the name this code uses.
package com.a.a.a.c;

import com.a.a.a.b.d;
import com.belnonix.json.i;
import com.belnonix.json.n;
import com.fasterxml.jackson.core.JsonFactory.Feature;
import com.fasterxml.jackson.core.json.ByteSourceJsonBootstrapper;

import java.io.IOException;
import java.io.InputStream;

public class a {
    private final ByteSourceJsonBootstrapper bootstrapper;

    public a(d ctxt, InputStream in) {
        bootstrapper = new ByteSourceJsonBootstrapper(ctxt, in);
    }

    public i a(int parserFeatures, n codec, com.a.a.a.d.a byteSymbols, com.a.a.a.d.d charSymbols,
               boolean canonicalize, boolean intern) throws IOException {
        // jackson takes both flags as factory features, beside its other defaults (charset detection)
        int canonMask = Feature.CANONICALIZE_FIELD_NAMES.getMask(), internMask = Feature.INTERN_FIELD_NAMES.getMask();
        int factoryFeatures = Feature.collectDefaults() & ~(canonMask | internMask)
                | (canonicalize ? canonMask : 0) | (intern ? internMask : 0);
        return new i(bootstrapper.constructParser(parserFeatures, codec, byteSymbols.root,
                charSymbols.root(canonicalize, intern), factoryFeatures));
    }
}
