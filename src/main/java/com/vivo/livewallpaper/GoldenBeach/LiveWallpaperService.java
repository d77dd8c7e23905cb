/*
 * Plays a bundled video as a live wallpaper. The service decodes a still image once at creation,
 * and each engine it creates plays the asset video into its wallpaper surface through a single
 * MediaPlayer. The player is rebuilt whenever a surface is created or the service is started
 * again, and it is released when the surface goes away. Screen-off rewinds the video to its first
 * frame and pauses it, whether seen through a visibility change or through ScreenStateReceiver,
 * and unlocking resumes it. The engine's fields are shared with the receiver and listener classes,
 * which read and write them directly.
 */
package com.vivo.livewallpaper.GoldenBeach;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;

import com.vivo.livewallpaper.GoldenBeach.util.TaskLoader;

import vivo.util.VLog;

public class LiveWallpaperService extends WallpaperService {
    /**
     * Shared by every engine of this service. It is set when a surface is destroyed, and the next
     * onVisibilityChanged that finds a player consumes it by restarting the video from its first
     * frame.
     */
    private boolean playbackRestartPending = false;
    /**
     * Holds only the most recently created engine, because onCreateEngine overwrites it each time,
     * for example when a preview engine follows the home-screen one. onStartCommand restarts
     * playback on that engine alone.
     */
    private LiveWallpaperEngine engine = null;
    /**
     * Decoded from R.drawable.three in onCreate; stays null if decoding fails.
     */
    Bitmap bitmap = null;
    String logTag = "com.vivo.livewallpaper.dreamland";

    @Override
    public void onCreate() {
        super.onCreate();

        // The stream is closed in finally whether or not decoding succeeded, and a failure to
        // close is only logged.
        InputStream bitIn = getResources().openRawResource(R.drawable.three);
        try {
            bitmap = BitmapFactory.decodeStream(bitIn);
        } catch (Exception e) {
            VLog.e(logTag,"bitmap decode fail",new Throwable());
        }
        finally {
            try{bitIn.close();}
            catch (IOException e){
                VLog.e(logTag,"bitmap close fail",new Throwable());
            }
        }
        VLog.d(logTag,"onCreate");
    }

    @Override
    public Engine onCreateEngine() {
        engine = new LiveWallpaperEngine();
        return engine;
    }

    @Override
    public void onDestroy() {
        // Clearing the reference keeps a later onStartCommand from touching an engine of a
        // destroyed service.
        engine = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request rebuilds the player and plays the video from the beginning, but only
        // while an engine exists.
        if(engine != null)
            engine.startPlayback(true);
        VLog.d(logTag,"onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Owns one MediaPlayer bound to its wallpaper surface. The surface callbacks create and
     * release the player, while the visibility callback and the screen receiver pause, rewind and
     * resume it.
     */
    final class LiveWallpaperEngine extends Engine {
        // outer service, used by the listener classes
        final LiveWallpaperService outerService = LiveWallpaperService.this;
        Context context;
        public MediaPlayer mediaPlayer = null;
        private boolean receiverRegistered = false;
        boolean userPresent = true;
        PowerManager powerManager = null;
        private KeyguardManager keyguardManager = null;
        /**
         * Last known PowerManager.isInteractive() value, refreshed in onVisibilityChanged and on
         * SCREEN_OFF.
         */
        boolean screenInteractive = false;
        /**
         * Created per engine, so each engine registers its own receiver instance.
         */
        private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
        private Runnable saveBitmapTask = new SaveBitmapTask(this);

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            context = LiveWallpaperService.this;
            // Registration comes before powerManager is fetched; ScreenStateReceiver handles this
            // by fetching the service itself while the field is null.
            registerScreenReceiver(context);

            if (powerManager == null) {
                powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            }

            if (keyguardManager == null) {
                keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            }

            // Preview engines skip this step. Removing before posting keeps at most one queued
            // copy of saveBitmapTask on the shared loader thread, even if onCreate runs again.
            if(!isPreview()) {
                // save the preview bitmap and notify the system on a background thread
                TaskLoader.getInstance().removeTask(saveBitmapTask);
                TaskLoader.getInstance().postTask(saveBitmapTask);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Unregisters through the same service context that was used to register in onCreate.
            context = LiveWallpaperService.this;
            unregisterScreenReceiver(context);

        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Every new surface gets a freshly built player that starts playing immediately.
            startPlayback(true);
            VLog.d(logTag,"onSurfaceCreated");
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Marked before release so that the player built for the next surface is rewound and
            // restarted on the next visibility change.
            playbackRestartPending = true;
            super.onSurfaceDestroyed(holder);
            releasePlayer();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            // Runs only after a surface was destroyed and a new player exists. seekTo(0), pause
            // and start force playback from the first frame, then the flag is cleared so this
            // happens once per surface loss.
            if(mediaPlayer!=null && playbackRestartPending){
                mediaPlayer.seekTo(0);
                mediaPlayer.pause();
                mediaPlayer.start();
                playbackRestartPending = false;
            }

            // powerManager is assigned in onCreate, so this depends on onCreate having run first.
            screenInteractive = powerManager.isInteractive();
            VLog.i("wpdev","onVisibilityChanged: visible : "+visible+", isScreenOn: "+screenInteractive);

            boolean lockScreen = keyguardManager.inKeyguardRestrictedInputMode();

            // Whether or not it is playing, the player is left paused at its first frame while the
            // screen is not interactive.
            if (!screenInteractive && mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.pause();
                    VLog.d(logTag,"screenoff playing to pause");
                } else {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.pause();
                }
            }
            // Screen on while locked is only logged; playback resumes on USER_PRESENT in
            // ScreenStateReceiver.
            if (screenInteractive && lockScreen) {
                VLog.d(logTag,"screenon and lock");
            }

        }

        private void unregisterScreenReceiver(Context context) {
            // The flag makes unregistering idempotent; unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered.
            if (receiverRegistered) {
                context.unregisterReceiver(screenReceiver);
                receiverRegistered = false;
            }
        }

        private void registerScreenReceiver(Context context) {
            // Prevents registering the same receiver twice. SCREEN_ON is in the filter, but the
            // receiver acts only on USER_PRESENT and SCREEN_OFF.
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_USER_PRESENT);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
                context.registerReceiver(screenReceiver, filter);
                receiverRegistered = true;
            }
        }

        private void startPlayback(boolean play) {
            // The previous player is released first, so this engine holds at most one MediaPlayer
            // at a time.
            releasePlayer();
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setLooping(false);
            if (this.mediaPlayer != null) {

                this.mediaPlayer.setOnErrorListener(new MediaErrorListener(this));
                this.mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
                this.mediaPlayer.setSurface(getSurfaceHolder().getSurface());

                try {
                    AssetFileDescriptor afd = LiveWallpaperService.this.getApplicationContext().getAssets().openFd("three.mp4");
                    // Offset and length select the video's byte range within the asset file
                    // descriptor, which is closed right after setDataSource and before prepare.
                    this.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    // prepare() is synchronous and blocks the calling thread until the video is
                    // ready; with play false the player is left prepared but not started.
                    this.mediaPlayer.prepare();
                    if (play)
                        this.mediaPlayer.start();
                } catch (IOException e) {
                    VLog.e(logTag,"MEDIA SOURCE SOURCE FAILED", new Throwable());
                }

            }
        }

        private void releasePlayer() {
            // stop, reset and release free the native player. Nulling the field makes every null
            // check in the engine and receiver treat playback as absent.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.seekTo(0);
                this.mediaPlayer.stop();
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                VLog.d(logTag,"destroy");
            }
        }


    }
}
