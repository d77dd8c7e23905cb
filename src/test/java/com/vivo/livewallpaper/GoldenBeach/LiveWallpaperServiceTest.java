/*
 * Robolectric tests of the service and its engine. A non-preview engine saves the decoded bitmap
 * as a JPEG and sends one broadcast. The engine's MediaPlayer follows surface, visibility,
 * screen-power and unlock events. WallpaperHost does the system's part, and each test starts from
 * a fresh service.
 */
package com.vivo.livewallpaper.GoldenBeach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import com.vivo.livewallpaper.GoldenBeach.util.BitmapFileWriter;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {
    /**
     * The writer always uses this fixed path. Deleting it before and after each test keeps a
     * leftover file from making the save test pass or the no-save test fail.
     */
    private final File saved = new File(BitmapFileWriter.wallpaperFilePath);
    private LiveWallpaperService service;

    @Before
    public void startService() {
        saved.delete();
        service = WallpaperHost.startService();
    }

    @After
    public void removeSavedImage() {
        saved.delete();
    }

    @Test
    public void startDecodesTheLockScreenImageAndHandsOutEngines() {
        assertEquals(64, service.bitmap.getWidth());
        assertTrue(service.onCreateEngine() instanceof LiveWallpaperService.LiveWallpaperEngine);
    }

    @Test
    public void engineSavesTheLockScreenImageAsJpegAndTellsTheSystem() throws Exception {
        WallpaperHost.createEngine(service, false);
        // The save runs as a TaskLoader task rather than inside onCreate, so the file can only be
        // read after awaitTasks returns.
        WallpaperHost.awaitTasks();

        // Only the first two bytes are compared. 0xFF 0xD8 is the JPEG start-of-image marker, so
        // this checks the format and not the pixels.
        byte[] start = Arrays.copyOf(Files.readAllBytes(saved.toPath()), 2);
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, start);
        // containsAll allows extra permissions. It only requires that others may both read and
        // write the file.
        assertTrue(Files.getPosixFilePermissions(saved.toPath()).containsAll(List.of(
                PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_WRITE)));
        List<Intent> sent = shadowOf(service).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.vivo.action.livewallpaper.changed", sent.get(0).getAction());
        // getIntExtra falls back to 0, so a missing "lock" extra fails this check instead of
        // passing.
        assertEquals(1, sent.get(0).getIntExtra("lock", 0));
    }

    @Test
    public void previewEngineAndMissingBitmapSaveNothing() throws Exception {
        WallpaperHost.createEngine(service, true);
        WallpaperHost.awaitTasks();
        assertFalse(saved.exists());
        assertTrue(shadowOf(service).getBroadcastIntents().isEmpty());

        // The null case is checked by calling the writer directly. It must return false rather
        // than throw.
        assertFalse(BitmapFileWriter.saveBitmap(null));
    }

    @Test
    public void clipPlaysOnceAndRestartsFromTheStartAfterTheSurfaceReturns() throws Exception {
        LiveWallpaperService.LiveWallpaperEngine engine = WallpaperHost.createEngine(service, false);
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        MediaPlayer first = engine.mediaPlayer;
        assertEquals(State.STARTED, WallpaperHost.state(first));
        // Not looping means the clip plays once and stops at its end instead of wrapping.
        assertFalse(first.isLooping());

        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        assertNull(engine.mediaPlayer);
        // Releasing happens on surface loss: the engine drops its reference and the old instance
        // reaches END.
        assertEquals(State.END, WallpaperHost.state(first));

        // A start command plus 400 ms of simulated time, then visibility, must give a new player
        // started at 0. Nothing from the gap carries over.
        service.onStartCommand(null, 0, 1);
        WallpaperHost.play(400);
        engine.onVisibilityChanged(true);
        assertEquals(State.STARTED, WallpaperHost.state(engine.mediaPlayer));
        assertEquals(0, engine.mediaPlayer.getCurrentPosition());

        // With no surface and the screen off, hiding the engine must not bring a player back.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        WallpaperHost.setScreenOn(service, false);
        engine.onVisibilityChanged(false);
        assertNull(engine.mediaPlayer);
    }

    @Test
    public void screenOffPausesAtTheStartAndUnlockPlaysUntilTheEngineGoes() throws Exception {
        LiveWallpaperService.LiveWallpaperEngine engine = WallpaperHost.createEngine(service, false);
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        MediaPlayer player = engine.mediaPlayer;
        WallpaperHost.play(400);

        // The same screen-off action with the power manager still interactive leaves playback
        // running. The pause depends on the power state, not only on the action.
        WallpaperHost.screen(service, true, Intent.ACTION_SCREEN_OFF);
        assertEquals(State.STARTED, WallpaperHost.state(player));
        WallpaperHost.screen(service, false, Intent.ACTION_SCREEN_OFF);
        assertEquals(State.PAUSED, WallpaperHost.state(player));
        // The pause also seeks back to 0 after 400 ms of play. state() first lets that seek
        // finish.
        assertEquals(0, player.getCurrentPosition());

        WallpaperHost.screen(service, true, Intent.ACTION_USER_PRESENT);
        assertEquals(State.STARTED, WallpaperHost.state(player));
        WallpaperHost.play(400);
        WallpaperHost.setScreenOn(service, false);
        engine.onVisibilityChanged(false);
        // Hiding the engine with the screen off pauses and rewinds just like the screen-off
        // broadcast.
        assertEquals(State.PAUSED, WallpaperHost.state(player));
        assertEquals(0, player.getCurrentPosition());

        // After onDestroy, unlock broadcasts no longer start this engine's player, which stays
        // paused.
        engine.onDestroy();
        WallpaperHost.screen(service, true, Intent.ACTION_USER_PRESENT);
        assertEquals(State.PAUSED, WallpaperHost.state(player));
    }
}
