/*
 * Wraps android.util.JsonReader and rethrows its android.util.MalformedJsonException as this
 * package's MalformedJsonException, with the platform exception kept as the cause, so callers
 * catch a single package type. Other IOExceptions pass through unchanged. Calls must follow the
 * delegate's order: beginObject, then nextName and a value for each field, then endObject. Check
 * hasNext before reading each element.
 */
package com.drarivik.user.core.net.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * 流式读取JSON，一次读一个token。解析由 android.util.JsonReader 完成，格式错误时抛出
 * MalformedJsonException。
 */
public final class JsonReader implements Closeable {

    private final android.util.JsonReader in;

    public JsonReader(Reader reader) {
        this.in = new android.util.JsonReader(reader);
    }

    public JsonToken peek() throws IOException {
        try {
            // Maps the platform token to this package's JsonToken by constant name, so both enums
            // must keep identical names. A name missing here makes valueOf throw
            // IllegalArgumentException.
            return JsonToken.valueOf(in.peek().name());
        } catch (android.util.MalformedJsonException e) {
            throw malformed(e);
        }
    }

    public void beginObject() throws IOException {
        try {
            in.beginObject();
        } catch (android.util.MalformedJsonException e) {
            throw malformed(e);
        }
    }

    public void endObject() throws IOException {
        try {
            in.endObject();
        } catch (android.util.MalformedJsonException e) {
            throw malformed(e);
        }
    }

    public void beginArray() throws IOException {
        try {
            in.beginArray();
        } catch (android.util.MalformedJsonException e) {
            throw malformed(e);
        }
    }

    public void endArray() throws IOException {
        try {
            in.endArray();
        } catch (android.util.MalformedJsonException e) {
            throw malformed(e);
        }
    }

    public boolean hasNext() throws IOException {
        try {
            return in.hasNext();
        } catch (android.util.MalformedJsonException e) {
            throw malformed(e);
        }
    }

    public String nextName() throws IOException {
        try {
            return in.nextName();
        } catch (android.util.MalformedJsonException e) {
            throw malformed(e);
        }
    }

    public String nextString() throws IOException {
        try {
            return in.nextString();
        } catch (android.util.MalformedJsonException e) {
            throw malformed(e);
        }
    }

    /**
     * A fractional value or one outside int range makes the delegate throw NumberFormatException,
     * which is not converted.
     */
    public int nextInt() throws IOException {
        try {
            return in.nextInt();
        } catch (android.util.MalformedJsonException e) {
            throw malformed(e);
        }
    }

    public long nextLong() throws IOException {
        try {
            return in.nextLong();
        } catch (android.util.MalformedJsonException e) {
            throw malformed(e);
        }
    }

    public double nextDouble() throws IOException {
        try {
            return in.nextDouble();
        } catch (android.util.MalformedJsonException e) {
            throw malformed(e);
        }
    }

    /**
     * Consumes a whole value, including any nested object or array, so calling it after nextName
     * is how an unknown field is ignored.
     */
    public void skipValue() throws IOException {
        try {
            in.skipValue();
        } catch (android.util.MalformedJsonException e) {
            throw malformed(e);
        }
    }

    @Override
    public void close() throws IOException {
        // Not wrapped: the delegate closes the underlying Reader.
        in.close();
    }

    /**
     * Takes an IOException because the platform's malformed exception extends it. initCause keeps
     * the parser's own message and position in the stack trace.
     */
    private static MalformedJsonException malformed(IOException cause) {
        MalformedJsonException e = new MalformedJsonException();
        e.initCause(cause);
        return e;
    }
}
