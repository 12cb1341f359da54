/*
 * Reads a bundled text file line by line. Each line comes back with "\n" appended, so joining them
 * keeps the line breaks, and null marks the end.
 */
package com.taltavik.platform;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.io.BufferedReader;
import java.io.IOException;

public class StringFileReader extends FileReader {
    public boolean closed = false;
    public BufferedReader reader;

    public StringFileReader(String filePath) {
        if (AssetsBundleManager.ensureBundleLoaded(filePath))
            return;
        reader =  new BufferedReader(AssetsBundleManager.resolveBundleFile(filePath).reader());
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    @Override
    public String readLine() throws IOException {
        String s = this.reader.readLine();
        if (s != null)
        {
            s = s + "\n";
        }
        return s;
    }
}
