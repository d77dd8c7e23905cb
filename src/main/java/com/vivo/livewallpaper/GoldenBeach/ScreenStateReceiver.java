/*
 * Reacts to screen and unlock broadcasts for one wallpaper engine by writing straight into the
 * engine's fields. Unlocking resumes the current player, and screen-off rewinds it to its first
 * frame and pauses it. It reaches the engine's outer service for the log tag and for system
 * services.
 */
package com.vivo.livewallpaper.GoldenBeach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import vivo.util.VLog;

class ScreenStateReceiver extends BroadcastReceiver {
    final LiveWallpaperService.LiveWallpaperEngine engine;

    ScreenStateReceiver(LiveWallpaperService.LiveWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        VLog.i("wpdevx","onReceive action: " + action);

        // USER_PRESENT arrives once the keyguard is dismissed. start() resumes from wherever the
        // player sits, which after a screen-off is the first frame.
        if ("android.intent.action.USER_PRESENT".equals(action)) {
            this.engine.userPresent = true;

            if (this.engine.mediaPlayer != null) {
                this.engine.mediaPlayer.start();
            }
            VLog.d(engine.outerService.logTag,"isMediaPlayerNull:" + (this.engine.mediaPlayer == null));
        }
        if ("android.intent.action.SCREEN_OFF".equals(action)) {

            if(this.engine.powerManager == null){
                // Fills in the engine's PowerManager if the engine has not fetched it yet.
                this.engine.powerManager = (PowerManager)engine.outerService.getSystemService(Context.POWER_SERVICE);
            }

            // isInteractive is read again rather than assumed false, and the pause happens only
            // when the device reports it is not interactive.
            this.engine.screenInteractive = this.engine.powerManager.isInteractive();
            this.engine.userPresent = false;
            if (!this.engine.screenInteractive) {
                if (this.engine.mediaPlayer!=null) {
                    this.engine.mediaPlayer.seekTo(0);
                    this.engine.mediaPlayer.pause();
                    VLog.d(engine.outerService.logTag, "ACTION_SCREEN_OFF");
                }
            }
        }
    }
}
