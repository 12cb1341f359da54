package com.taltavik.platform;

import java.io.IOException;

/**
 * Reads a text file line by line.
 */
public abstract class FileReader {
    public abstract String readLine() throws IOException;

    public abstract void close() throws IOException;
}
