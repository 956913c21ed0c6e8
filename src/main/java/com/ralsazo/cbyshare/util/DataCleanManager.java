/*
 * Sums file lengths by walking the internal and external cache directories recursively, and
 * formats the total as one number with a K, M or G suffix. Clearing deletes everything inside both
 * directories but keeps the directories themselves. A missing external cache (null) counts as
 * empty for both operations.
 */
package com.ralsazo.cbyshare.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Measures and clears the app's cache directories (internal and external).
 */
public class DataCleanManager {

    /** The size of both cache directories as text, e.g. "0.0K", "3.2M". */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        return formatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * Picks the largest unit that keeps the value under 1024, so 512 bytes gives "0.5K" and
     * 3,355,443 bytes gives 3276.8K, then "3.2M".
     */
    static String formatSize(long bytes) {
        double kb = bytes / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.1fK", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1fM", mb);
        }
        return String.format(Locale.US, "%.1fG", mb / 1024);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when a directory cannot be read, so such a directory adds 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Empties a subdirectory before deleting it, because a non-empty directory cannot be
            // deleted; failed deletes are ignored.
            deleteContents(child);
            child.delete();
        }
    }
}
