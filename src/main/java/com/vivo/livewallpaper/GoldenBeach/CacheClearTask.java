package com.vivo.livewallpaper.GoldenBeach;

import com.vivo.livewallpaper.GoldenBeach.util.BitmapFileWriter;

class CacheClearTask implements Runnable {
    final LiveWallpaperService.LiveWallpaperEngine engine;

    CacheClearTask(LiveWallpaperService.LiveWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        BitmapFileWriter.saveBitmap(engine.outerService.bitmap);
        BitmapFileWriter.sendWallpaperChangedBroadcast(this.engine.context);
    }
}
