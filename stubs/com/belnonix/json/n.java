// Maps jackson-core's ObjectCodec under the name this code uses.
package com.belnonix.json;

import com.fasterxml.jackson.core.ObjectCodec;

public abstract class n extends ObjectCodec {
}
