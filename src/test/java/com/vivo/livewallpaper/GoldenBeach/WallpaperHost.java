/*
 * The helpers share only Robolectric's global state: the media info provider, the main looper's
 * clock and the shadowed PowerManager. startService has to run before any engine, since the
 * provider it installs is where each MediaPlayer's data source is looked up. state() and print()
 * idle the looper for zero time, so calling them can run callbacks that were already queued.
 */
package com.vivo.livewallpaper.GoldenBeach;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.service.wallpaper.WallpaperService;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.vivo.livewallpaper.GoldenBeach.util.BitmapFileWriter;
import com.vivo.livewallpaper.GoldenBeach.util.TaskLoader;

import sun.misc.Unsafe;

/**
 * Does the Android system's part, with Robolectric standing in for it: starts the wallpaper service,
 * takes its engine and drives it through one life, printing what each step did.
 * ShadowMediaPlayer's media info stands in for the device's video decoder.
 * Run it with: mvn -q test -Dtest=WallpaperHost
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {

    static LiveWallpaperService startService() {
        // Every data source becomes a 1000 ms clip that prepares with no delay. The tests' 400 ms
        // steps therefore land mid-clip and never reach its end.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return Robolectric.setupService(LiveWallpaperService.class);
    }

    /** Takes an engine from the service, gives it what attaching would, and creates it. */
    static LiveWallpaperService.LiveWallpaperEngine createEngine(LiveWallpaperService service, boolean preview)
            throws Exception {
        // onCreateEngine alone leaves the engine unattached. The reflection below supplies only
        // what isPreview() needs.
        LiveWallpaperService.LiveWallpaperEngine engine = (LiveWallpaperService.LiveWallpaperEngine) service.onCreateEngine();
        // attach() builds this wrapper, which can't be built here: allocate it and set what isPreview() reads
        Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        // allocateInstance makes the object without running any constructor, so every other field
        // of the wrapper stays at its default.
        Object wrapper = ((Unsafe) unsafeField.get(null)).allocateInstance(
                Class.forName(WallpaperService.class.getName() + "$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
        // Pointing the engine's private field at the wrapper makes isPreview() return the flag set
        // just above.
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
        // onCreate comes last so that anything it reads through isPreview() already sees the flag.
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    static void setScreenOn(Context context, boolean interactive) {
        // This only changes what isInteractive() reports. No broadcast is sent, so receivers
        // notice it only on their next event.
        shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(interactive);
    }

    /** Sends a screen broadcast with the screen's power state set, as the system does. */
    static void screen(Context context, boolean interactive, String action) {
        setScreenOn(context, interactive);
        // The power state is set before sending, so a receiver that checks isInteractive() sees
        // the new value.
        context.sendBroadcast(new Intent(action));
        // Idling the main looper delivers the broadcast before returning, so callers can check the
        // player straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void play(long millis) {
        // This moves the simulated clock and runs what falls due, which also advances a started
        // player's position by that many milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** TaskLoader runs its tasks in order: this returns once those posted before it have run. */
    static void awaitTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch task queues behind every earlier task, so its countdown means they have all
        // run. The wait is capped at 10 seconds.
        TaskLoader.getInstance().postTask(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    /** The player's state once a pending seek has completed. */
    static ShadowMediaPlayer.State state(MediaPlayer player) {
        // Idling for zero runs work already due, such as a seek's completion, without moving the
        // clock.
        play(0);
        return shadowOf(player).getState();
    }

    private static void print(String step, LiveWallpaperService.LiveWallpaperEngine engine) {
        MediaPlayer player = engine.mediaPlayer;
        // A null player is reported as released, because the engine clears its field when it
        // releases one.
        System.out.println(step + ": player " + (player == null ? "released"
                : state(player) + " at " + player.getCurrentPosition() + " ms"));
    }

    @Test
    public void run() throws Exception {
        LiveWallpaperService service = startService();
        System.out.println("service started: lock-screen bitmap "
                + service.bitmap.getWidth() + "x" + service.bitmap.getHeight());
        LiveWallpaperService.LiveWallpaperEngine engine = createEngine(service, false);
        // Waits for the save task so that the file length printed next is the final one.
        awaitTasks();
        File saved = new File(BitmapFileWriter.wallpaperFilePath);
        System.out.println("engine created: saved " + saved + ", " + saved.length() + " bytes");
        for (Intent sent : shadowOf(service).getBroadcastIntents()) {
            System.out.println("broadcast sent: " + sent.getAction() + ", lock=" + sent.getIntExtra("lock", 0));
        }
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // After 400 ms the 1000 ms clip is still mid-way, so the printed position shows it is
        // playing.
        play(400);
        print("surface created, looping " + engine.mediaPlayer.isLooping(), engine);
        // Screen off is sent with the screen not interactive, which is the case that pauses and
        // rewinds.
        screen(service, false, Intent.ACTION_SCREEN_OFF);
        print("screen off", engine);
        screen(service, true, Intent.ACTION_USER_PRESENT);
        play(400);
        print("unlocked", engine);
        engine.onVisibilityChanged(true);
        print("visible", engine);
        // Losing the surface releases the player. After the start command, becoming visible builds
        // a new one from 0.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        print("surface destroyed", engine);
        service.onStartCommand(null, 0, 1);
        play(400);
        print("start command", engine);
        engine.onVisibilityChanged(true);
        print("visible again, restart pending", engine);
        // The engine is destroyed first, then the service.
        engine.onDestroy();
        service.onDestroy();
        System.out.println("engine and service destroyed");
    }
}
