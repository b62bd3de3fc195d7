// Maps jackson-core's default root value separator under the name this code uses.
package com.a.a.a.e;

import com.belnonix.json.p;
import com.fasterxml.jackson.core.PrettyPrinter;

public class e {
    public static final p a = new p(PrettyPrinter.DEFAULT_ROOT_VALUE_SEPARATOR.getValue());
}
