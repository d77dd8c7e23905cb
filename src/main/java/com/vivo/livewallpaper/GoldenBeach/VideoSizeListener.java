/*
 * Size-change callback attached to each engine's MediaPlayer; it keeps a reference to the engine
 * but does nothing when the video dimensions change.
 */
package com.vivo.livewallpaper.GoldenBeach;

import android.media.MediaPlayer;

class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    final LiveWallpaperService.LiveWallpaperEngine engine;

    VideoSizeListener(LiveWallpaperService.LiveWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
    }
}
