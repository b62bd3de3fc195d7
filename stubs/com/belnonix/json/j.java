// Maps jackson-core's JsonParser.Feature under the name this code uses (only its defaults are used).
package com.belnonix.json;

import com.fasterxml.jackson.core.JsonParser;

public enum j {
    ;

    public static int a() {
        return JsonParser.Feature.collectDefaults();
    }
}
