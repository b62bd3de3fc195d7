// Maps jackson-core's JsonFactory.Feature under the name this code uses.
package com.belnonix.json;

import com.fasterxml.jackson.core.JsonFactory.Feature;

public enum c_2 {
    INTERN_FIELD_NAMES, CANONICALIZE_FIELD_NAMES;

    public static int a() {
        return Feature.collectDefaults();
    }

    public int c() {
        return Feature.valueOf(name()).getMask();
    }
}
