// Maps jackson-core's JsonGenerator under the name this code uses: wraps the generator jackson built.
package com.belnonix.json;

import com.a.a.a.b.c;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.JsonGeneratorDelegate;

public class e_2 extends JsonGeneratorDelegate {
    public e_2(JsonGenerator gen) {
        super(gen);
    }

    public void a(c escapes) {
        setCharacterEscapes(escapes);
    }

    public void a(p rootValueSeparator) {
        setRootValueSeparator(rootValueSeparator);
    }
}
