/*
 * Encoder that gzips the UTF-8 bytes of a string and writes them as single-line Base64, with
 * decode reversing both steps, so decode(encode(s)) gives back s.
 */
package com.taltavik.riextensions.analytics.analyticsri.compression;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP-compressed UTF-8, written as Base64 text on one line (android.util.Base64).
 */
public class Base64EncoderAndroid implements Encoder {
    @Override
    public String encode(String data) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The try-with-resources closes the GZIP stream before toByteArray is read, which
            // writes the gzip trailer; reading inside the block would give a truncated stream.
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(data.getBytes(StandardCharsets.UTF_8));
            }
            // NO_WRAP leaves out line breaks, so the text stays on one line.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            // Writing goes to memory only, so an IOException is not expected and is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String decode(String encoded) {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Text that is not gzip data ends here as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
