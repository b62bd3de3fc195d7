// Maps jackson-core's CharsToNameCanonicalizer (char symbol table) under the name this code uses.
package com.a.a.a.d;

import com.fasterxml.jackson.core.JsonFactory.Feature;
import com.fasterxml.jackson.core.JsonFactoryBuilder;
import com.fasterxml.jackson.core.sym.CharsToNameCanonicalizer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class d {
    private final Map<Integer, CharsToNameCanonicalizer> roots = new ConcurrentHashMap<>();
    public CharsToNameCanonicalizer child;

    public static d a() {
        return new d();
    }

    public d a(boolean canonicalize, boolean intern) {
        d table = new d();
        table.child = root(canonicalize, intern).makeChild();
        return table;
    }

    // jackson takes both flags from the factory that owns the root table, so one root is kept per setting
    public CharsToNameCanonicalizer root(boolean canonicalize, boolean intern) {
        return roots.computeIfAbsent((canonicalize ? 2 : 0) + (intern ? 1 : 0), k -> CharsToNameCanonicalizer.createRoot(new JsonFactoryBuilder()
                .configure(Feature.CANONICALIZE_FIELD_NAMES, canonicalize).configure(Feature.INTERN_FIELD_NAMES, intern).build()));
    }
}
