// Maps jackson-core's CharacterEscapes under the name this code uses.
package com.a.a.a.b;

import com.fasterxml.jackson.core.io.CharacterEscapes;

public abstract class c extends CharacterEscapes {
}
