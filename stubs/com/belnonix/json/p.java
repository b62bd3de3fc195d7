// Maps jackson-core's SerializedString under the name this code uses.
package com.belnonix.json;

import com.fasterxml.jackson.core.io.SerializedString;

public class p extends SerializedString {
    public p(String value) {
        super(value);
    }
}
