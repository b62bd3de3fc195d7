package com.belnonix.json;

import com.a.a.a.b.c;
import com.a.a.a.d.a;
import com.a.a.a.d.d;
import com.a.a.a.e.e;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;
import java.lang.ref.SoftReference;

/**
 * {@code JsonFactory} is used to configure and construct
 * parser and generator instances.
 */
public class JsonFactory implements Serializable {

    /**
     * Default set of features checked by {@link #isEnabled}.
     */
    protected static final int DEFAULT_PARSER_FEATURES = c_2.a();

    /**
     * Default set of features passed to the parsers.
     */
    protected static final int DEFAULT_GENERATOR_FEATURES = j.a();

    /**
     * Default set of features passed to the generators.
     */
    protected static final int DEFAULT_MAPPER_FEATURES = f.a();

    /**
     * Default value of {@link #prettyPrinter}; generators only get it set when it differs.
     */
    private final static p DEFAULT_BASE_SETTINGS = e.a;

    /**
     * 缓存池的软引用
     */
    protected final static ThreadLocal<SoftReference<com.a.a.a.e.a>> bufferRecyclerRef = new ThreadLocal<>();

    /**
     * Optional character escapes handed to the generators.
     */
    protected c characterEscapes;

    /**
     * Optional helper object that may decorate input sources, to do additional processing on input during parsing.
     */
    protected com.a.a.a.b.e inputDecorator;

    /**
     * Optional helper object that may decorate output object, to do additional processing on output.
     */
    protected com.a.a.a.b.j outputDecorator;

    /**
     * Root symbol table for field names.
     */
    protected final transient d symbolTable = d.a();

    protected final transient a bufferRecycler = a.a();

    protected int parserFeatures = DEFAULT_PARSER_FEATURES;

    protected int generatorFeatures = DEFAULT_GENERATOR_FEATURES;

    protected int mapperFeatures = DEFAULT_MAPPER_FEATURES;

    protected p prettyPrinter = DEFAULT_BASE_SETTINGS;

    protected n codec;

    public JsonFactory() {
        this((n) null);
    }

    public JsonFactory(n oc) {
        codec = oc;
    }

    /**
     * Method for constructing parser for parsing
     * contents of given {@link InputStream}.
     */
    public i createParser(InputStream in) throws IOException {
        // The caller owns this stream, so the context is marked as not resource-managed.
        com.a.a.a.b.d ctxt = _createContext(in, false);
        // The context is built from the undecorated stream, and the decorator then receives both.
        // The context keeps the original source as its reference.
        return _createParser(inputDecorator != null ? inputDecorator.a(ctxt, in) : in, ctxt);
    }

    /**
     * Method for constructing parser for parsing
     * the contents accessed via specified Reader.
     */
    public i createParser(Reader r) {
        com.a.a.a.b.d ctxt = _createContext(r, false);
        return _createParser(inputDecorator != null ? inputDecorator.a(ctxt, r) : r, ctxt);
    }

    /**
     * Method for constructing parser for parsing
     * the contents of given string.
     */
    public i createParser(String content) {
        final Reader r = new StringReader(content);
        // Passes true because the StringReader is created here and the caller never holds it.
        com.a.a.a.b.d ctxt = _createContext(r, true);
        return _createParser(inputDecorator != null ? inputDecorator.a(ctxt, r) : r, ctxt);
    }

    /**
     * Method for constructing JSON generator for writing JSON content
     * using specified output stream and encoding.
     */
    public e_2 createGenerator(OutputStream out, a_2 enc) {
        com.a.a.a.b.d ctxt = _createContext(out, false);
        // The encoding is recorded on the context before the output path is chosen.
        ctxt.a(enc);

        // UTF8 goes straight to a byte-level generator. Every other encoding is wrapped in a
        // Writer first.
        if (enc == a_2.UTF8) {
            return _createUTF8Generator(outputDecorator != null ? outputDecorator.a(ctxt, out) : out, ctxt);
        } else {
            Writer w = _createWriter(out, enc, ctxt);
            return _createGenerator(outputDecorator != null ? outputDecorator.a(ctxt, w) : w, ctxt);
        }
    }

    /**
     * Each context takes the recycler of the thread that creates it.
     */
    protected com.a.a.a.b.d _createContext(Object srcRef, boolean resourceManaged) {
        return new com.a.a.a.b.d(_getBufferRecycler(), srcRef, resourceManaged);
    }

    /**
     * Method for enabling specified feature.
     * <p>
     * NOTE: mutates feature settings (instead of constructing a new instance)
     */
    public JsonFactory enable(f f) {
        mapperFeatures |= f.c();
        return this;
    }

    /**
     * Method for enabling or disabling specified feature.
     * Mutates and returns instance on which called; does NOT
     * construct and return a new instance.
     *
     * @param f   Feature to enable/disable
     * @param add Whether to enable feature (true) or disable (false)
     */
    public final JsonFactory configure(f f, boolean add) {
        return add ? enable(f) : disable(f);
    }

    /**
     * Returns the buffer recycler of the current thread, creating it if needed.
     */
    public com.a.a.a.e.a _getBufferRecycler() {
        // Each thread keeps its own recycler. The soft reference lets the GC reclaim it under
        // memory pressure, and the next call then builds a fresh one.
        SoftReference<com.a.a.a.e.a> ref = bufferRecyclerRef.get();
        com.a.a.a.e.a br = (ref == null) ? null : ref.get();
        if (br == null) {
            br = new com.a.a.a.e.a();
            bufferRecyclerRef.set(new SoftReference<>(br));
        }
        return br;
    }

    /**
     * 构建Utf8编码的生成器
     * <p>
     * Method overridable so that subclasses can easily override
     * the encoding-aware output content writer creation.
     */
    @Deprecated
    protected e_2 _createUTF8Generator(OutputStream out, com.a.a.a.b.d ctxt) {
        com.a.a.a.c.h gen = new com.a.a.a.c.h(ctxt, mapperFeatures, codec, out);
        if (characterEscapes != null) {
            gen.a(characterEscapes);
        }
        // This is an identity check against the default object, so a generator only gets a printer
        // when a different one has been assigned.
        if (prettyPrinter != DEFAULT_BASE_SETTINGS) {
            gen.a(prettyPrinter);
        }
        return gen;
    }

    /**
     * 构建Writer编码的生成器
     * <p>
     * Method overridable so that subclasses can easily override
     * the encoding-aware output content writer creation.
     */
    @Deprecated
    protected e_2 _createWriterGenerator(Writer out, com.a.a.a.b.d ctxt) {
        com.a.a.a.c.k gen = new com.a.a.a.c.k(ctxt, mapperFeatures, codec, out);
        if (characterEscapes != null) {
            gen.a(characterEscapes);
        }
        if (prettyPrinter != DEFAULT_BASE_SETTINGS) {
            gen.a(prettyPrinter);
        }
        return gen;
    }

    // Rethrows any throwable without having to declare it
    private static <T extends Throwable> RuntimeException _throwInternal(Throwable t) throws T {
        // T is inferred as RuntimeException at the call site, so checked exceptions pass through
        // without a throws clause. The method never returns normally; the return type only lets
        // callers write "throw".
        throw (T) t;
    }

    // Creates a writer for the given encoding
    protected Writer _createWriter(OutputStream out, a_2 enc, com.a.a.a.b.d ctxt) {
        try {
            // Any failure while building the writer, checked or not, is rethrown unchanged.
            return (enc == a_2.UTF8) ? new com.a.a.a.b.m(ctxt, out) : new OutputStreamWriter(out, enc.a());
        } catch (Throwable t) {
            throw _throwInternal(t);
        }
    }

    /**
     * 检查是否启用指定解析器特性
     */
    public final boolean isEnabled(c_2 f) {
        // True if any bit of the feature's mask is set in parserFeatures.
        return (parserFeatures & f.c()) != 0;
    }

    /**
     * 关闭指定特性
     * <p>
     * Convenience method for disabling specified feature
     * (inverse of {@link #enable})
     *
     * @return This factory instance (to allow call chaining)
     */
    public JsonFactory disable(f f) {
        // Clears only this feature's bits and leaves the rest of mapperFeatures as they are.
        mapperFeatures &= ~f.c();
        return this;
    }

    protected i _createParser(InputStream in, com.a.a.a.b.d ctxt) throws IOException {
        // Every InputStream parser goes through the byte-based UTF-8 path.
        return _createUTF8Parser(in, ctxt);
    }

    protected i _createParser(Reader r, com.a.a.a.b.d ctxt) {
        return _createReaderParser(r, ctxt);
    }

    protected e_2 _createGenerator(Writer out, com.a.a.a.b.d ctxt) {
        return _createWriterGenerator(out, ctxt);
    }

    @Deprecated
    protected i _createUTF8Parser(InputStream in, com.a.a.a.b.d ctxt) throws IOException {
        return new com.a.a.a.c.a(ctxt, in)
                .a(generatorFeatures, codec, bufferRecycler, symbolTable,
                        isEnabled(c_2.CANONICALIZE_FIELD_NAMES),
                        isEnabled(c_2.INTERN_FIELD_NAMES));
    }

    @Deprecated
    protected i _createReaderParser(Reader r, com.a.a.a.b.d ctxt) {
        return new com.a.a.a.c.f(ctxt, generatorFeatures, r, codec,
                symbolTable.a(isEnabled(c_2.CANONICALIZE_FIELD_NAMES),
                        isEnabled(c_2.INTERN_FIELD_NAMES)));
    }
}
