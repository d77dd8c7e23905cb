/*
 * Closes a Closeable and swallows any exception. It returns false only when close threw, and true
 * for null or a clean close.
 */
package com.vivo.livewallpaper.GoldenBeach.util;

import java.io.Closeable;

public class IoUtils {

    public static boolean closeQuietly(Closeable closeable) {
        boolean result = true;
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignore) {
                result = false;
            }
        }
        return result;
    }
}
