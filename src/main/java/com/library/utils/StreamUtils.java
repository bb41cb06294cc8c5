/*
 * Reads an input stream to its end in memory and decodes it as UTF-8; the caller keeps and closes
 * the stream.
 */
package com.library.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads streams. */
public class StreamUtils {

    /** The whole stream as UTF-8 text. */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decoding after the whole read keeps multibyte characters that straddle buffers intact.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
