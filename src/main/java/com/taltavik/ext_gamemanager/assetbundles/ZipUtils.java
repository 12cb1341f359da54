package com.taltavik.ext_gamemanager.assetbundles;

/**
 * Zip archives are assets of their own, not files inside a bundle.
 */
public class ZipUtils {
    public static boolean isZipAsset(String fileName) {
        return fileName.toLowerCase().endsWith(".zip");
    }
}
