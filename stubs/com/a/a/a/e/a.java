// Maps jackson-core's BufferRecycler under the name this code uses.
package com.a.a.a.e;

import com.fasterxml.jackson.core.util.BufferRecycler;

public class a extends BufferRecycler {
}
