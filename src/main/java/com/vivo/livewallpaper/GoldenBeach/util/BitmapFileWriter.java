/*
 * Writes a bitmap to a fixed file under a shared background directory, widening file permissions
 * to all users along the way. It also announces a wallpaper change with a broadcast whose action
 * depends on the Android version. saveBitmap and sendWallpaperChangedBroadcast are independent
 * static calls that share only the log tag.
 */
package com.vivo.livewallpaper.GoldenBeach.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import vivo.util.VLog;

public class BitmapFileWriter {
    private static String logTag = "WriteBitmapUtil";

    public static String backgroundDir = "/data/bbkcore/background/";
    /**
     * Computed once at class initialization from backgroundDir, so assigning backgroundDir later
     * does not change this path.
     */
    public static final String wallpaperFilePath = backgroundDir + "livewallpaper.png";

    public static boolean saveBitmap(Bitmap bmp) {

        // A null bitmap returns false without touching the file system.
        if (bmp == null) {
            VLog.i(logTag, "Error saveLiveWallpaperPre : bmp is null");
            return false;
        }

        VLog.i(logTag, "saveLiveWallpaperPre, by bitmap");
        boolean save_success = false;
        File lockFile = new File(wallpaperFilePath);
        ParcelFileDescriptor pfd = null;
        ParcelFileDescriptor.AutoCloseOutputStream fos = null;
        try {
            // The directory is created only when it is missing, and only in that case are
            // permissions widened on it and on anything already inside it.
            if (!lockFile.getParentFile().exists()) {
                lockFile.getParentFile().mkdirs();
                applyPermissionsRecursively(lockFile.getParentFile());
            }
            VLog.i(logTag, "saveLiveWallpaperPre, lockFile:" + lockFile);
            // MODE_CREATE with MODE_TRUNCATE replaces any earlier image rather than appending to
            // it.
            pfd = ParcelFileDescriptor.open(lockFile, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
            if (pfd != null) {
                lockFile.setReadable(true, false);
                lockFile.setWritable(true, false);
                fos = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
                // Encodes the bitmap as JPEG at quality 90 into the descriptor's stream.
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                // sync() pushes the bytes to storage before success is recorded, so a true result
                // means the data reached the file.
                fos.getFD().sync();
                save_success = true;
            }

        } catch (FileNotFoundException e) {
            VLog.e(logTag,"FILE NOT FOUND",new Throwable());
        } catch (IOException e) {
            VLog.e(logTag,"IO EXCEPTION FILE",new Throwable());
        } finally {
            // Closing the auto-close stream also closes pfd; the second close goes through
            // closeQuietly, so any error it raises is swallowed.
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(pfd);
        }
        return save_success;
    }

    public static void applyPermissionsRecursively(File pathname) {
        applyPermissions(pathname);
        // A directory named .dwd still gets its own permissions but is not descended into.
        // listFiles returns null when a directory cannot be listed, which ends that branch.
        if (pathname.isDirectory() && !".dwd".equals(pathname.getName())) {
            File[] children = pathname.listFiles();
            if (children != null) {
                for (File child : children) {
                    applyPermissionsRecursively(child);
                }
            }
        }
    }

    public static void applyPermissions(File pathname) {
        // Passing ownerOnly false applies each bit to all users; the boolean results are not
        // checked.
        pathname.setExecutable(true, false);
        pathname.setReadable(true, false);
        pathname.setWritable(true, false);
    }

    public static void sendWallpaperChangedBroadcast(Context context) {
        Intent wallpaper;
        // API 24 (N) and above get the custom action string; older releases get the platform
        // WALLPAPER_CHANGED action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            wallpaper = new Intent("com.vivo.action.livewallpaper.changed");
        } else {
            wallpaper = new Intent("android.intent.action.WALLPAPER_CHANGED");
        }
        wallpaper.putExtra("lock", 1);
        // Send failures are logged and swallowed, so callers get no signal that the broadcast did
        // not go out.
        try {
            context.sendBroadcast(wallpaper);
            VLog.i(logTag, "sendBroadcast success");
        } catch (Exception e) {
            VLog.e(logTag,"SEND BROADCAST FAILED",new Throwable());
        }
    }
}
