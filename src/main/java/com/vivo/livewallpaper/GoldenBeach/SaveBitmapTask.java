/*
 * Runnable that writes the service's bitmap through BitmapFileWriter and only then broadcasts,
 * with the engine's context, that the wallpaper changed.
 */
package com.vivo.livewallpaper.GoldenBeach;

import com.vivo.livewallpaper.GoldenBeach.util.BitmapFileWriter;

class SaveBitmapTask implements Runnable {
    final LiveWallpaperService.LiveWallpaperEngine engine;

    SaveBitmapTask(LiveWallpaperService.LiveWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        BitmapFileWriter.saveBitmap(engine.outerService.bitmap);
        BitmapFileWriter.sendWallpaperChangedBroadcast(this.engine.context);
    }
}
