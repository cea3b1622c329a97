/*
 * Keeps downloaded content as files in a subdirectory of the app's cache dir, each file named
 * after the SHA-1 hex of its key string. initialize or initializeDiskCache must succeed before the
 * other methods do anything; until then they answer false or null.
 */
package com.nordelin.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Disk cache of downloaded files, under the app's cache dir, keyed by URL
 */
public class CacheService {
    private static File sDiskCacheDir;

    public static void initialize(Context context) {
        initializeDiskCache(context);
    }

    public static boolean initializeDiskCache(Context context) {
        // Only the first successful call sets the directory; later calls keep it and just report
        // true.
        if (sDiskCacheDir == null && context != null && context.getCacheDir() != null) {
            File dir = new File(context.getCacheDir(), "nordelin-cache");
            if (dir.isDirectory() || dir.mkdirs()) {
                sDiskCacheDir = dir;
            }
        }
        return sDiskCacheDir != null;
    }

    public static boolean containsKeyDiskCache(String key) {
        return sDiskCacheDir != null && key != null && getFile(key).isFile();
    }

    public static String getFilePathDiskCache(String key) {
        return sDiskCacheDir == null || key == null ? null : getFile(key).getAbsolutePath();
    }

    public static boolean putToDiskCache(String key, InputStream content) {
        if (sDiskCacheDir == null || key == null) {
            return false;
        }
        File file = getFile(key);
        // Content is written to a .part file and renamed only when complete, so a file under the
        // key's name appears only once it is fully written.
        File part = new File(file.getPath() + ".part");
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = content.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            return part.renameTo(file);
        } catch (IOException ex) {
            // Removes the partial file; a complete file already stored for the key is left as it
            // was.
            part.delete();
            return false;
        }
    }

    private static File getFile(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"));
            // %040x pads the 160-bit digest to 40 hex digits, so a digest that starts with zero
            // bytes still gives a 40-character name.
            return new File(sDiskCacheDir, String.format("%040x", new BigInteger(1, digest)));
        } catch (Exception ex) {
            // Used only if the SHA-1 or UTF-8 lookup throws; the name is the hex of the key's
            // String hash.
            return new File(sDiskCacheDir, Integer.toHexString(key.hashCode()));
        }
    }
}
