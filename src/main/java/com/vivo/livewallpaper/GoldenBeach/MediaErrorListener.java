/*
 * Error callback for the engine's MediaPlayer; returning false reports the error as unhandled, so
 * MediaPlayer proceeds to its completion callback.
 */
package com.vivo.livewallpaper.GoldenBeach;

import android.media.MediaPlayer;

class MediaErrorListener implements MediaPlayer.OnErrorListener {
    final LiveWallpaperService.LiveWallpaperEngine engine;

    MediaErrorListener(LiveWallpaperService.LiveWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }
}
