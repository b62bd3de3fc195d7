// Maps jackson-core's JsonParser under the name this code uses: wraps the parser jackson built.
package com.belnonix.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.util.JsonParserDelegate;

public class i extends JsonParserDelegate {
    public i(JsonParser parser) {
        super(parser);
    }
}
