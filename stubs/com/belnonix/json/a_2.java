// Maps jackson-core's JsonEncoding under the name this code uses.
package com.belnonix.json;

import com.fasterxml.jackson.core.JsonEncoding;

public enum a_2 {
    UTF8, UTF16_BE, UTF16_LE, UTF32_BE, UTF32_LE;

    public String a() {
        return JsonEncoding.valueOf(name()).getJavaName();
    }
}
