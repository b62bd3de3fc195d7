// Maps jackson-core's JsonGenerator.Feature under the name this code uses (same constant names).
package com.belnonix.json;

import com.fasterxml.jackson.core.JsonGenerator;

public enum f {
    QUOTE_FIELD_NAMES;

    public static int a() {
        return JsonGenerator.Feature.collectDefaults();
    }

    public int c() {
        return JsonGenerator.Feature.valueOf(name()).getMask();
    }
}
