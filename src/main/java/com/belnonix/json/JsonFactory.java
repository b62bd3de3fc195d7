package com.belnonix.json;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory.Feature;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.SerializableString;
import com.fasterxml.jackson.core.io.CharacterEscapes;
import com.fasterxml.jackson.core.io.IOContext;
import com.fasterxml.jackson.core.io.InputDecorator;
import com.fasterxml.jackson.core.io.OutputDecorator;
import com.fasterxml.jackson.core.io.UTF8Writer;
import com.fasterxml.jackson.core.json.ByteSourceJsonBootstrapper;
import com.fasterxml.jackson.core.json.ReaderBasedJsonParser;
import com.fasterxml.jackson.core.json.UTF8JsonGenerator;
import com.fasterxml.jackson.core.json.WriterBasedJsonGenerator;
import com.fasterxml.jackson.core.sym.BytesToNameCanonicalizer;
import com.fasterxml.jackson.core.sym.CharsToNameCanonicalizer;
import com.fasterxml.jackson.core.util.BufferRecycler;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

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
    protected static final int DEFAULT_FACTORY_FEATURES = Feature.collectDefaults();

    /**
     * Default set of features passed to the parsers.
     */
    protected static final int DEFAULT_PARSER_FEATURES = JsonParser.Feature.collectDefaults();

    /**
     * Default set of features passed to the generators.
     */
    protected static final int DEFAULT_GENERATOR_FEATURES = JsonGenerator.Feature.collectDefaults();

    /**
     * Default value of {@link #rootValueSeparator}; generators only get it set when it differs.
     */
    private final static SerializableString DEFAULT_ROOT_VALUE_SEPARATOR = DefaultPrettyPrinter.DEFAULT_ROOT_VALUE_SEPARATOR;

    /**
     * Soft reference to the buffer recycler of each thread
     */
    protected final static ThreadLocal<SoftReference<BufferRecycler>> bufferRecyclerRef = new ThreadLocal<>();

    /**
     * Optional character escapes handed to the generators.
     */
    protected CharacterEscapes characterEscapes;

    /**
     * Optional helper object that may decorate input sources, to do additional processing on input during parsing.
     */
    protected InputDecorator inputDecorator;

    /**
     * Optional helper object that may decorate output object, to do additional processing on output.
     */
    protected OutputDecorator outputDecorator;

    /**
     * Root symbol table for field names.
     */
    protected final transient CharsToNameCanonicalizer symbolTable = CharsToNameCanonicalizer.createRoot();

    protected final transient BytesToNameCanonicalizer byteSymbolTable = BytesToNameCanonicalizer.createRoot();

    protected int factoryFeatures = DEFAULT_FACTORY_FEATURES;

    protected int parserFeatures = DEFAULT_PARSER_FEATURES;

    protected int generatorFeatures = DEFAULT_GENERATOR_FEATURES;

    protected SerializableString rootValueSeparator = DEFAULT_ROOT_VALUE_SEPARATOR;

    protected ObjectCodec codec;

    public JsonFactory() {
        this(null);
    }

    public JsonFactory(ObjectCodec oc) {
        codec = oc;
    }

    /**
     * Method for constructing parser for parsing
     * contents of given {@link InputStream}.
     */
    public JsonParser createParser(InputStream in) throws IOException {
        // The caller owns this stream, so the context is marked as not resource-managed.
        IOContext ctxt = _createContext(in, false);
        // The context is built from the undecorated stream, and the decorator then receives both.
        // The context keeps the original source as its reference.
        return _createParser(inputDecorator != null ? inputDecorator.decorate(ctxt, in) : in, ctxt);
    }

    /**
     * Method for constructing parser for parsing
     * the contents accessed via specified Reader.
     */
    public JsonParser createParser(Reader r) throws IOException {
        IOContext ctxt = _createContext(r, false);
        return _createParser(inputDecorator != null ? inputDecorator.decorate(ctxt, r) : r, ctxt);
    }

    /**
     * Method for constructing parser for parsing
     * the contents of given string.
     */
    public JsonParser createParser(String content) throws IOException {
        final Reader r = new StringReader(content);
        // Passes true because the StringReader is created here and the caller never holds it.
        IOContext ctxt = _createContext(r, true);
        return _createParser(inputDecorator != null ? inputDecorator.decorate(ctxt, r) : r, ctxt);
    }

    /**
     * Method for constructing JSON generator for writing JSON content
     * using specified output stream and encoding.
     */
    public JsonGenerator createGenerator(OutputStream out, JsonEncoding enc) throws IOException {
        IOContext ctxt = _createContext(out, false);
        // The encoding is recorded on the context before the output path is chosen.
        ctxt.setEncoding(enc);

        // UTF8 goes straight to a byte-level generator. Every other encoding is wrapped in a
        // Writer first.
        if (enc == JsonEncoding.UTF8) {
            return _createUTF8Generator(outputDecorator != null ? outputDecorator.decorate(ctxt, out) : out, ctxt);
        } else {
            Writer w = _createWriter(out, enc, ctxt);
            return _createGenerator(outputDecorator != null ? outputDecorator.decorate(ctxt, w) : w, ctxt);
        }
    }

    /**
     * Each context takes the recycler of the thread that creates it.
     */
    protected IOContext _createContext(Object srcRef, boolean resourceManaged) {
        return new IOContext(_getBufferRecycler(), srcRef, resourceManaged);
    }

    /**
     * Method for enabling specified feature.
     * <p>
     * NOTE: mutates feature settings (instead of constructing a new instance)
     */
    public JsonFactory enable(JsonGenerator.Feature f) {
        generatorFeatures |= f.getMask();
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
    public final JsonFactory configure(JsonGenerator.Feature f, boolean add) {
        return add ? enable(f) : disable(f);
    }

    /**
     * Returns the buffer recycler of the current thread, creating it if needed.
     */
    public BufferRecycler _getBufferRecycler() {
        // Each thread keeps its own recycler. The soft reference lets the GC reclaim it under
        // memory pressure, and the next call then builds a fresh one.
        SoftReference<BufferRecycler> ref = bufferRecyclerRef.get();
        BufferRecycler br = (ref == null) ? null : ref.get();
        if (br == null) {
            br = new BufferRecycler();
            bufferRecyclerRef.set(new SoftReference<>(br));
        }
        return br;
    }

    /**
     * Builds the generator that writes UTF-8 bytes
     * <p>
     * Method overridable so that subclasses can easily override
     * the encoding-aware output content writer creation.
     */
    @Deprecated
    protected JsonGenerator _createUTF8Generator(OutputStream out, IOContext ctxt) {
        UTF8JsonGenerator gen = new UTF8JsonGenerator(ctxt, generatorFeatures, codec, out);
        if (characterEscapes != null) {
            gen.setCharacterEscapes(characterEscapes);
        }
        // This is an identity check against the default object, so a generator only gets a printer
        // when a different one has been assigned.
        if (rootValueSeparator != DEFAULT_ROOT_VALUE_SEPARATOR) {
            gen.setRootValueSeparator(rootValueSeparator);
        }
        return gen;
    }

    /**
     * Builds the generator that writes to a Writer
     * <p>
     * Method overridable so that subclasses can easily override
     * the encoding-aware output content writer creation.
     */
    @Deprecated
    protected JsonGenerator _createWriterGenerator(Writer out, IOContext ctxt) {
        WriterBasedJsonGenerator gen = new WriterBasedJsonGenerator(ctxt, generatorFeatures, codec, out);
        if (characterEscapes != null) {
            gen.setCharacterEscapes(characterEscapes);
        }
        if (rootValueSeparator != DEFAULT_ROOT_VALUE_SEPARATOR) {
            gen.setRootValueSeparator(rootValueSeparator);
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
    protected Writer _createWriter(OutputStream out, JsonEncoding enc, IOContext ctxt) {
        try {
            // Any failure while building the writer, checked or not, is rethrown unchanged.
            return (enc == JsonEncoding.UTF8) ? new UTF8Writer(ctxt, out) : new OutputStreamWriter(out, enc.getJavaName());
        } catch (Throwable t) {
            throw _throwInternal(t);
        }
    }

    /**
     * Checks whether the given factory feature is enabled
     */
    public final boolean isEnabled(Feature f) {
        // True if any bit of the feature's mask is set in factoryFeatures.
        return (factoryFeatures & f.getMask()) != 0;
    }

    /**
     * Disables the given feature
     * <p>
     * Convenience method for disabling specified feature
     * (inverse of {@link #enable})
     *
     * @return This factory instance (to allow call chaining)
     */
    public JsonFactory disable(JsonGenerator.Feature f) {
        // Clears only this feature's bits and leaves the rest of generatorFeatures as they are.
        generatorFeatures &= ~f.getMask();
        return this;
    }

    protected JsonParser _createParser(InputStream in, IOContext ctxt) throws IOException {
        // Every InputStream parser goes through the byte-based UTF-8 path.
        return _createUTF8Parser(in, ctxt);
    }

    protected JsonParser _createParser(Reader r, IOContext ctxt) {
        return _createReaderParser(r, ctxt);
    }

    protected JsonGenerator _createGenerator(Writer out, IOContext ctxt) {
        return _createWriterGenerator(out, ctxt);
    }

    @Deprecated
    protected JsonParser _createUTF8Parser(InputStream in, IOContext ctxt) throws IOException {
        return new ByteSourceJsonBootstrapper(ctxt, in)
                .constructParser(parserFeatures, codec, byteSymbolTable, symbolTable,
                        isEnabled(Feature.CANONICALIZE_FIELD_NAMES),
                        isEnabled(Feature.INTERN_FIELD_NAMES));
    }

    @Deprecated
    protected JsonParser _createReaderParser(Reader r, IOContext ctxt) {
        return new ReaderBasedJsonParser(ctxt, parserFeatures, r, codec,
                symbolTable.makeChild(isEnabled(Feature.CANONICALIZE_FIELD_NAMES),
                        isEnabled(Feature.INTERN_FIELD_NAMES)));
    }
}
